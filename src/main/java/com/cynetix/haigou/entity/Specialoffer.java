/*
 * Holds one special offer from the server and carries it between screens. Only the Parcel
 * constructor sets its fields, reading seven strings, then the type, then discountFee.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One special offer (activity page, advert or pop-up).
 */
public class Specialoffer implements Parcelable {
	
	// image is a plain URL; showImage is the pop-up image; endDate is "yyyy-MM-dd HH:mm:ss".
	// specialOfferType: 1 cut, 2 gift, 3 share.
	private String name, image, showImage, pageUrl, shareContent, styledMemo, endDate;
	private int specialOfferType;
	private double discountFee;
	
	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getShowImage() {
		return showImage;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getStyledMemo() {
		return styledMemo;
	}

	public String getEndDate() {
		return endDate;
	}

	public int getSpecialOfferType() {
		return specialOfferType;
	}

	public double getDiscountFee() {
		return discountFee;
	}

	/**
	 * Android looks up this exact public static field name to rebuild a Specialoffer from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new SpecialofferCreator();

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
		dest.writeString(name);
		dest.writeString(image);
		dest.writeString(showImage);
		dest.writeString(pageUrl);
		dest.writeString(shareContent);
		dest.writeString(styledMemo);
		dest.writeString(endDate);
		// The two numbers follow all seven strings. Moving one string write after them would make
		// every later read take the wrong value.
		dest.writeInt(specialOfferType);
		dest.writeDouble(discountFee);
	}

	/**
	 * Mirrors writeToParcel exactly.
	 */
	public Specialoffer(Parcel in) {
		super();
		name = in.readString();
		image = in.readString();
		showImage = in.readString();
		pageUrl = in.readString();
		shareContent = in.readString();
		styledMemo = in.readString();
		endDate = in.readString();
		specialOfferType = in.readInt();
		discountFee = in.readDouble();
	}

}
