package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Raw Creator that rebuilds a UserAddress from a Parcel. newArray returns a real UserAddress array
 * so casts succeed.
 */
final class UserAddressCreator implements Parcelable.Creator{

	@Override
	public Object createFromParcel(Parcel source) {
		return createUserAddress(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newUserAddressArray(size);
	}
	
	public UserAddress createUserAddress(Parcel in){
		return new UserAddress(in);	
	}
	
	public UserAddress[] newUserAddressArray(int size){
		return new UserAddress[size];
	}

}
