/*
 * Parcelable.Creator for Category: createFromParcel forwards to createCategory, which runs
 * Category's Parcel constructor, and newArray returns a Category[] of the requested length with
 * null slots.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class CategoryCreator implements Parcelable.Creator{

	@Override
	public Object createFromParcel(Parcel source) {
		return createCategory(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newCategoryArray(size);
	}
	
	public Category createCategory(Parcel in){
		return new Category(in);	
	}
	
	public Category[] newCategoryArray(int size){
		return new Category[size];
	}

}
