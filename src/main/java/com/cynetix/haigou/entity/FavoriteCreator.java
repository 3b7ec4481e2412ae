/*
 * Turns a Parcel into a Favorite via Favorite's Parcel constructor and builds empty Favorite
 * arrays; the raw Object-typed overrides delegate to the typed methods unchanged.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class FavoriteCreator implements Parcelable.Creator{

	@Override
	public Object createFromParcel(Parcel source) {
		return createFavorite(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newFavoriteArray(size);
	}
	
	public Favorite createFavorite(Parcel in){
		return new Favorite(in);	
	}
	
	public Favorite[] newFavoriteArray(int size){
		return new Favorite[size];
	}

}
