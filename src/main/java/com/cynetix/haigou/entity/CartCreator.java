/*
 * Rebuilds Cart objects from a Parcel through Cart's Parcel constructor and allocates Cart arrays;
 * both untyped Creator overrides simply forward to the typed helpers.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class CartCreator implements Parcelable.Creator{

	@Override
	public Object createFromParcel(Parcel source) {
		return createCart(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newCartArray(size);
	}
	
	public Cart createCart(Parcel in){
		return new Cart(in);	
	}
	
	public Cart[] newCartArray(int size){
		return new Cart[size];
	}

}
