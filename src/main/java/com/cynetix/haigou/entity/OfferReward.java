/*
 * Holds one gift read from the server and carries it between screens. Its Product,
 * ProductAttribute and StockMsg are Parcelable themselves, so writeToParcel nests them. The Parcel
 * constructor rebuilds each one through its own CREATOR, in the same order.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gift an offer adds to the order: the product, its attribute, the amount and its stock.
 */
public class OfferReward implements Parcelable {
	
	private String offerName;
	private int offerNum;
	private Product product;
	private ProductAttribute attribute;
	private StockMsg rewardStockMsg;
	
	public String getOfferName() {
		return offerName;
	}

	public int getOfferNum() {
		return offerNum;
	}

	public Product getProduct() {
		return product;
	}

	public ProductAttribute getAttribute() {
		return attribute;
	}

	public StockMsg getRewardStockMsg() {
		return rewardStockMsg;
	}

	/**
	 * Android looks up this exact public static field name to rebuild a OfferReward from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new OfferRewardCreator();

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
		dest.writeString(offerName);
		dest.writeInt(offerNum);
		// writeParcelable records each object's class name before its data, so readParcelable can
		// find its CREATOR. A null object is written as a null marker and comes back as null.
		dest.writeParcelable(product, flags);
		dest.writeParcelable(attribute, flags);
		dest.writeParcelable(rewardStockMsg, flags);
	}

	/**
	 * Mirrors writeToParcel exactly.
	 */
	public OfferReward(Parcel in) {
		super();
		offerName = in.readString();
		offerNum = in.readInt();
		// Each nested type's class loader is passed because the Parcel must load that class by
		// name, which the default loader may fail to do.
		product = in.readParcelable(Product.class.getClassLoader());
		attribute = in.readParcelable(ProductAttribute.class.getClassLoader());
		rewardStockMsg = in.readParcelable(StockMsg.class.getClassLoader());
	}

}
