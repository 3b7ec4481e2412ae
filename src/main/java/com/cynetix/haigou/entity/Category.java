/*
 * Lets a Category travel in a Parcel through CREATOR; with no state to carry, any two Categories
 * rebuilt from Parcels are alike.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product category. No caller reads a member of it, so it carries no fields.
 */
public class Category implements Parcelable {
	
	/**
	 * Android looks up this exact public static field name to rebuild a Category from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new CategoryCreator();

	/* ---------- Parcelable ---------- */
	@Override
	public int describeContents() {
		// 0 means the contents hold no file descriptors.
		return 0;
	}

	/**
	 * Nothing is written; the Parcel constructor reads nothing.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public Category(Parcel in) {
		super();
	}

}
