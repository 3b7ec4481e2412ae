/*
 * Rebuilds Order objects from a Parcel via Order's Parcel constructor and allocates Order arrays;
 * the raw Creator methods forward to the typed ones unchanged.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class OrderCreator implements Parcelable.Creator{

	@Override
	public Object createFromParcel(Parcel source) {
		return createOrder(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newOrderArray(size);
	}
	
	public Order createOrder(Parcel in){
		return new Order(in);	
	}
	
	public Order[] newOrderArray(int size){
		return new Order[size];
	}

}
