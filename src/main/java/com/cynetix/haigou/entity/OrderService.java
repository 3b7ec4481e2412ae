/*
 * Holds one order log entry, its text and its time, and carries it between screens; only the
 * Parcel constructor sets its two strings.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the shop's own order log (the "ERPMessage" list of the logistics reply).
 */
public class OrderService implements Parcelable {
	
	private String erpLog, erpDatetime;
	
	public String getErpLog() {
		return erpLog;
	}

	public String getErpDatetime() {
		return erpDatetime;
	}

	/**
	 * Android looks up this exact public static field name to rebuild a OrderService from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new OrderServiceCreator();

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
		// Both values are strings, so reversing these writes would silently swap log text and time
		// instead of failing.
		dest.writeString(erpLog);
		dest.writeString(erpDatetime);
	}

	/**
	 * Mirrors writeToParcel exactly.
	 */
	public OrderService(Parcel in) {
		super();
		erpLog = in.readString();
		erpDatetime = in.readString();
	}

}
