/*
 * Carries a favourite product between screens. The two-argument constructor makes one locally, and
 * the Parcel constructor rebuilds any Favorite through CREATOR. Apart from that constructor,
 * nothing here sets deleted.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One favourite product of the logged-in user, from the server or the local favorite table.
 */
public class Favorite implements Parcelable {
	
	// deleted is 1 when the favourite was removed on the server.
	private String productGuid, lastUpdated;
	private int deleted;
	
	/**
	 * deleted stays 0 here, so a locally made favourite reads as not removed.
	 */
	public Favorite(String productGuid, String lastUpdated) {
		super();
		this.productGuid = productGuid;
		this.lastUpdated = lastUpdated;
	}

	public String getProductGuid() {
		return productGuid;
	}

	public int getDeleted() {
		return deleted;
	}

	/**
	 * Android looks up this exact public static field name to rebuild a Favorite from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new FavoriteCreator();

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
		dest.writeString(productGuid);
		dest.writeString(lastUpdated);
		// deleted goes last as an int, to match the readInt that follows the two strings.
		dest.writeInt(deleted);
	}

	/**
	 * Mirrors writeToParcel exactly.
	 */
	public Favorite(Parcel in) {
		super();
		productGuid = in.readString();
		lastUpdated = in.readString();
		deleted = in.readInt();
	}

}
