/*
 * Turns a Parcel back into an OrderRefund through its Parcel constructor and creates OrderRefund
 * arrays; the Object-returning overrides of the raw Creator interface just call the typed helpers.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class OrderRefundCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return createOrderRefund(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newOrderRefundArray(size);
	}
	
	public OrderRefund createOrderRefund(Parcel in){
		return new OrderRefund(in);	
	}
	
	public OrderRefund[] newOrderRefundArray(int size){
		return new OrderRefund[size];
	}

}
