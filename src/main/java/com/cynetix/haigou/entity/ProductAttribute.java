/*
 * Holds one product variant: its id, its name and its per-order limit. It is carried between
 * screens on its own or inside a Product, an OrderLine or an OfferReward. Only the Parcel
 * constructor sets the fields.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One selectable variant (for example a taste) of a product.
 */
public class ProductAttribute implements Parcelable {
	
	// limitNum is the most one order may hold; 0 means no limit.
	private String attributeGuid, attributeName;
	private int limitNum;
	
	public String getAttributeGuid() {
		return attributeGuid;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public int getLimitNum() {
		return limitNum;
	}

	/**
	 * Android looks up this exact public static field name to rebuild a ProductAttribute from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new ProductAttributeCreator();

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
		dest.writeString(attributeGuid);
		dest.writeString(attributeName);
		// limitNum is read after both strings; it round-trips unchanged, so a limit of 0 keeps its
		// no-limit meaning.
		dest.writeInt(limitNum);
	}

	/**
	 * Mirrors writeToParcel exactly.
	 */
	public ProductAttribute(Parcel in) {
		super();
		attributeGuid = in.readString();
		attributeName = in.readString();
		limitNum = in.readInt();
	}

}
