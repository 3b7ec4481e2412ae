/*
 * Holds a coupon as read from the server, rebuilt from Parcels through CREATOR and the Parcel
 * constructor. Apart from that constructor nothing here sets the instance fields, so callers can
 * only read them. The static selectedDiscount is process-wide state, separate from any instance:
 * the list stores the pick with setSelectedDiscount and the confirmation page reads it back.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One coupon. id is the user's coupon, sent with an order; discountGuid is the coupon kind, used
 * to exchange one.
 */
public class Discount implements Parcelable {
	
	/**
	 * The coupon picked on the coupon list, handed to the order confirmation page. Being static, it
	 * is never parcelled.
	 */
	private static Discount selectedDiscount = null;
	/**
	 * Null until a coupon is set, and it stays set until cleared with null.
	 */
	public static Discount getSelectedDiscount() {
		return selectedDiscount;
	}
	public static void setSelectedDiscount(Discount discount) {
		selectedDiscount = discount;
	}
	
	// minAmount 0 means no threshold; point is the cost in points.
	private String id, discountGuid, beginDate, endDate;
	private double discountFee, minAmount;
	private int point;
	
	public String getId() {
		return id;
	}

	public String getDiscountGuid() {
		return discountGuid;
	}

	public double getDiscountFee() {
		return discountFee;
	}

	public double getMinAmount() {
		return minAmount;
	}

	public int getPoint() {
		return point;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	/**
	 * Android looks up this exact public static field name to rebuild a Discount from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new DiscountCreator();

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
		dest.writeString(id);
		dest.writeString(discountGuid);
		dest.writeDouble(discountFee);
		dest.writeDouble(minAmount);
		// Each write has a matching read of the same kind at the same position. A Parcel holds no
		// marks for these values, so a mismatch would shift every later field.
		dest.writeInt(point);
		dest.writeString(beginDate);
		dest.writeString(endDate);
	}

	/**
	 * Mirrors writeToParcel exactly.
	 */
	public Discount(Parcel in) {
		super();
		id = in.readString();
		discountGuid = in.readString();
		discountFee = in.readDouble();
		minAmount = in.readDouble();
		point = in.readInt();
		beginDate = in.readString();
		endDate = in.readString();
	}

}
