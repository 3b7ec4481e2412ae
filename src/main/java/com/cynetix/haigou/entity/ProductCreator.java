/*
 * Rebuilds Product objects from a Parcel via Product's Parcel constructor and allocates Product
 * arrays; createFromParcel and newArray are thin forwards to the typed methods.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class ProductCreator implements Parcelable.Creator{

	@Override
	public Object createFromParcel(Parcel source) {
		return createProduct(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newProductArray(size);
	}
	
	public Product createProduct(Parcel in){
		return new Product(in);	
	}
	
	public Product[] newProductArray(int size){
		return new Product[size];
	}

}
