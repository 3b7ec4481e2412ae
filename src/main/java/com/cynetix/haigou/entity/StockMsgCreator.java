/*
 * Turns a Parcel into a StockMsg through StockMsg's Parcel constructor and allocates StockMsg
 * arrays; the raw Creator overrides delegate to createStockMsg and newStockMsgArray.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class StockMsgCreator implements Parcelable.Creator{

	@Override
	public Object createFromParcel(Parcel source) {
		return createStockMsg(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newStockMsgArray(size);
	}
	
	public StockMsg createStockMsg(Parcel in){
		return new StockMsg(in);	
	}
	
	public StockMsg[] newStockMsgArray(int size){
		return new StockMsg[size];
	}

}
