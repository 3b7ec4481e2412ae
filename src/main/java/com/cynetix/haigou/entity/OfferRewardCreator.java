/*
 * Unmarshals OfferReward objects: createFromParcel calls createOfferReward, which lets
 * OfferReward's Parcel constructor read the fields, and newArray calls newOfferRewardArray to
 * allocate an OfferReward[] of nulls.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class OfferRewardCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return createOfferReward(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newOfferRewardArray(size);
	}
	
	public OfferReward createOfferReward(Parcel in){
		return new OfferReward(in);	
	}
	
	public OfferReward[] newOfferRewardArray(int size){
		return new OfferReward[size];
	}

}
