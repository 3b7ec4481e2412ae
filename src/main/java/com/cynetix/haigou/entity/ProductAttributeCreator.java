/*
 * Unmarshals ProductAttribute objects by passing the Parcel to ProductAttribute's Parcel
 * constructor, and allocates ProductAttribute arrays of the requested size; the untyped interface
 * methods only forward to these typed helpers.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class ProductAttributeCreator implements Parcelable.Creator{

	@Override
	public Object createFromParcel(Parcel source) {
		return createProductAttribute(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newProductAttributeArray(size);
	}
	
	public ProductAttribute createProductAttribute(Parcel in){
		return new ProductAttribute(in);	
	}
	
	public ProductAttribute[] newProductAttributeArray(int size){
		return new ProductAttribute[size];
	}

}
