/*
 * Holds an order's refund request as read from the server and carries it between screens. Nothing
 * but the Parcel constructor sets its fields. That constructor reads refundType before
 * refundMoney, the same order used for writing.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The refund request of an order.
 */
public class OrderRefund implements Parcelable {
	
	// refundType: 0 refund only, otherwise return goods and refund.
	private int refundType;
	private double refundMoney;
	private String refundReason, content, dateCreated;
	
	public int getRefundType() {
		return refundType;
	}

	public double getRefundMoney() {
		return refundMoney;
	}

	public String getRefundReason() {
		return refundReason;
	}

	public String getContent() {
		return content;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	/**
	 * Android looks up this exact public static field name to rebuild a OrderRefund from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new OrderRefundCreator();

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
		// The write order (an int, then a double, then three strings) must match the reads
		// exactly. A Parcel keeps no field names, so swapping two lines would read each value as
		// the wrong field.
		dest.writeInt(refundType);
		dest.writeDouble(refundMoney);
		dest.writeString(refundReason);
		dest.writeString(content);
		dest.writeString(dateCreated);
	}

	/**
	 * Mirrors writeToParcel exactly.
	 */
	public OrderRefund(Parcel in) {
		super();
		refundType = in.readInt();
		refundMoney = in.readDouble();
		refundReason = in.readString();
		content = in.readString();
		dateCreated = in.readString();
	}

}
