/*
 * Unmarshals TransInfoItem objects: createFromParcel hands the Parcel to TransInfoItem's Parcel
 * constructor via createTransInfoItem, and newArray allocates a TransInfoItem[] of the requested
 * size.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class TransInfoItemCreator implements Parcelable.Creator{

	@Override
	public Object createFromParcel(Parcel source) {
		return createTransInfoItem(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newTransInfoItemArray(size);
	}
	
	public TransInfoItem createTransInfoItem(Parcel in){
		return new TransInfoItem(in);	
	}
	
	public TransInfoItem[] newTransInfoItemArray(int size){
		return new TransInfoItem[size];
	}

}
