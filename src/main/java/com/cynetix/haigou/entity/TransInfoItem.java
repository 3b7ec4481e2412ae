/*
 * Holds one tracking line of a shipment and carries it between screens. Unlike most types here, it
 * has a no-argument constructor and setters, so it can be filled in field by field.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tracking entry of a shipment: its text and time.
 */
public class TransInfoItem implements Parcelable {
	
	private String context, ftime;
	
	/**
	 * Leaves context and ftime null until the setters run.
	 */
	public TransInfoItem() {
		super();
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getFtime() {
		return ftime;
	}

	public void setFtime(String ftime) {
		this.ftime = ftime;
	}

	/**
	 * Android looks up this exact public static field name to rebuild a TransInfoItem from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new TransInfoItemCreator();

	/* ---------- Parcelable ---------- */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is the wire format; the Parcel constructor reads the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Both values are strings, so a swapped write would silently swap text and time.
		dest.writeString(context);
		dest.writeString(ftime);
	}

	/**
	 * Mirrors writeToParcel exactly.
	 */
	public TransInfoItem(Parcel in) {
		super();
		context = in.readString();
		ftime = in.readString();
	}

}
