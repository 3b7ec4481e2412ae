/*
 * Rebuilds User objects through User(Parcel), which reads fields in writeToParcel's order, and
 * allocates User arrays; User.CREATOR holds an instance.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class UserCreator implements Parcelable.Creator{
	
	@Override
	public Object createFromParcel(Parcel in) {
		return createUser(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newUserArray(size);
	}
	
	public User createUser(Parcel in){
		return new User(in);	
	}
	
	public User[] newUserArray(int size){
		return new User[size];
	}
	
}
