/*
 * Holds the stock of one product and variant, keyed by productGuid and attributeGuid. It is
 * carried between screens on its own or inside an OfferReward. Only the Parcel constructor sets
 * its fields.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stock state of one product variant.
 */
public class StockMsg implements Parcelable {
	
	// stockStatus: 0 sold out, 1 low, 2 in stock. productNum is the number of units in stock.
	private String productGuid, attributeGuid;
	private int stockStatus, productNum;
	
	public String getProductGuid() {
		return productGuid;
	}

	public String getAttributeGuid() {
		return attributeGuid;
	}

	public int getStockStatus() {
		return stockStatus;
	}

	public int getProductNum() {
		return productNum;
	}

	/**
	 * Android looks up this exact public static field name to rebuild a StockMsg from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new StockMsgCreator();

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
		dest.writeString(attributeGuid);
		// The two ints follow the two strings in this same order on read. Swapping them would give
		// stockStatus the unit count.
		dest.writeInt(stockStatus);
		dest.writeInt(productNum);
	}

	/**
	 * Mirrors writeToParcel exactly.
	 */
	public StockMsg(Parcel in) {
		super();
		productGuid = in.readString();
		attributeGuid = in.readString();
		stockStatus = in.readInt();
		productNum = in.readInt();
	}

}
