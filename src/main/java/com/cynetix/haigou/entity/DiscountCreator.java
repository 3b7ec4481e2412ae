/*
 * Serves as Discount.CREATOR. Android calls the raw createFromParcel and newArray, which hand off
 * to the typed helpers, and createDiscount leaves all reading to the Discount(Parcel) constructor.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Raw Creator that rebuilds a Discount from a Parcel. newArray returns a real Discount
 * array so casts succeed.
 */
final class DiscountCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		// The result is a Discount typed as Object, since this raw Creator has no type parameter;
		// callers must cast it.
		return createDiscount(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newDiscountArray(size);
	}
	
	public Discount createDiscount(Parcel in){
		return new Discount(in);	
	}
	
	public Discount[] newDiscountArray(int size){
		return new Discount[size];
	}

}
