/*
 * Creator for OrderService: createFromParcel delegates to createOrderService, which runs
 * OrderService's Parcel constructor, while newArray delegates to newOrderServiceArray for a
 * null-filled OrderService[] of that size.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class OrderServiceCreator implements Parcelable.Creator{

	@Override
	public Object createFromParcel(Parcel source) {
		return createOrderService(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newOrderServiceArray(size);
	}
	
	public OrderService createOrderService(Parcel in){
		return new OrderService(in);	
	}
	
	public OrderService[] newOrderServiceArray(int size){
		return new OrderService[size];
	}

}
