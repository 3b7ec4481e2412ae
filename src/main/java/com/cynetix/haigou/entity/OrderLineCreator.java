/*
 * Parcelable.Creator for OrderLine; all reading is done by OrderLine's Parcel constructor, and
 * newArray returns an OrderLine[] whose length matches the argument and whose slots start null.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class OrderLineCreator implements Parcelable.Creator{

	@Override
	public Object createFromParcel(Parcel source) {
		return createOrderLine(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newOrderLineArray(size);
	}
	
	public OrderLine createOrderLine(Parcel in){
		return new OrderLine(in);	
	}
	
	public OrderLine[] newOrderLineArray(int size){
		return new OrderLine[size];
	}

}
