/*
 * Parcelable.Creator for Specialoffer: the Parcel is read entirely by Specialoffer's Parcel
 * constructor, and newArray returns a Specialoffer[] of the given length whose slots start out
 * null.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class SpecialofferCreator implements Parcelable.Creator{

	@Override
	public Object createFromParcel(Parcel source) {
		return createSpecialoffer(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newSpecialofferArray(size);
	}
	
	public Specialoffer createSpecialoffer(Parcel in){
		return new Specialoffer(in);	
	}
	
	public Specialoffer[] newSpecialofferArray(int size){
		return new Specialoffer[size];
	}

}
