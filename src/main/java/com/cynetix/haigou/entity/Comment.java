/*
 * Holds one review, either read from the server or filled in on the review screen and submitted.
 * The review images live in one string, imageUrls, which addImageUrl, deleteImageUrl and
 * getImageUrls extend, cut and split, so the separator must never appear inside a URL.
 * getHttpRequestMap turns the editable fields into request parameters. writeToParcel and the
 * Parcel constructor carry every field, server-only ones included, between screens.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A product review. From the server it carries buyerNick, icon (URL-encoded), content,
 * dateCreated, attributeName and imageUrls. Built locally it is the review being written for one
 * order line, sent through getHttpRequestMap.
 */
public class Comment implements Parcelable {
	
	// imageUrls holds the uploaded image URLs joined by "||", e.g. "a||b". A score of 0 means unrated.
	private String productGuid, attributeGuid, content, imageUrls, buyerNick, icon, dateCreated, attributeName;
	private double score, deliciousScore, priceScore, logisticsScore;
	
	public Comment(String productGuid, String attributeGuid, String content, String imageUrls,
			double score, double deliciousScore, double priceScore, double logisticsScore) {
		super();
		this.productGuid = productGuid;
		this.attributeGuid = attributeGuid;
		this.content = content;
		this.imageUrls = imageUrls;
		this.score = score;
		this.deliciousScore = deliciousScore;
		this.priceScore = priceScore;
		this.logisticsScore = logisticsScore;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public void setDeliciousScore(double deliciousScore) {
		this.deliciousScore = deliciousScore;
	}

	public void setPriceScore(double priceScore) {
		this.priceScore = priceScore;
	}

	public void setLogisticsScore(double logisticsScore) {
		this.logisticsScore = logisticsScore;
	}

	public String getBuyerNick() {
		return buyerNick;
	}

	public String getIcon() {
		return icon;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public String getAttributeName() {
		return attributeName;
	}

	/**
	 * The image URLs one by one, or null when there are none.
	 */
	public String[] getImageUrls() {
		// Both null and the empty string mean no images. The empty check matters because "".split
		// would give a one-element array holding an empty string.
		if (imageUrls == null || imageUrls.equals("")) {
			return null;
		}
		// Each bar is escaped because split takes a regular expression, where a bare | is
		// alternation that matches the empty string and would split between every character.
		// Trailing empty pieces are dropped, so "a||" gives just ["a"].
		return imageUrls.split("\\|\\|");
	}

	/**
	 * The first URL is stored without a leading separator.
	 */
	public void addImageUrl(String url) {
		// E.g. from null, adding "a" then "b" gives "a", then "a||b"; an empty string is treated
		// like null.
		if (imageUrls != null && !imageUrls.equals("")) {
			imageUrls = imageUrls + "||" + url;
		} else {
			imageUrls = url;
		}
	}

	/**
	 * Removes the URL at position, e.g. "a||b||c" with position 1 gives "a||c". An out-of-range
	 * position leaves the list unchanged.
	 */
	public void deleteImageUrl(int position) {
		if (imageUrls != null && !"".equals(imageUrls)) {
			String[] split = imageUrls.split("\\|\\|");
			if (position >= 0 && position < split.length) {
				// The string is rebuilt from scratch, with a separator added only before the
				// second and later kept pieces. Deleting the only URL, e.g. "a" at 0, leaves "",
				// which getImageUrls reports as null.
				imageUrls = "";
				for (int j = 0; j < split.length; j++) {
					if (j != position) {
						if ("".equals(imageUrls)) {
							imageUrls = split[j];
						} else {
							imageUrls = imageUrls + "||" + split[j];
						}
					}
				}
			}
		}
	}

	/**
	 * The request form of the review for submission. The keys are the field names.
	 */
	public Map<String, Object> getHttpRequestMap() {
		// A new map is built on each call, so callers can add fields to it without touching this
		// Comment. The scores go in as boxed Doubles, and imageUrls is null if no image was ever
		// added. A HashMap keeps no key order.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("productGuid", productGuid);
		map.put("attributeGuid", attributeGuid);
		map.put("content", content);
		map.put("imageUrls", imageUrls);
		map.put("score", score);
		map.put("deliciousScore", deliciousScore);
		map.put("priceScore", priceScore);
		map.put("logisticsScore", logisticsScore);
		return map;
	}

	/**
	 * Android looks up this exact public static field name to rebuild a Comment from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new CommentCreator();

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
		// The server-only fields buyerNick, icon, dateCreated and attributeName are parcelled as
		// well, so a Comment read from the server keeps them after passing through a Parcel.
		dest.writeString(productGuid);
		dest.writeString(attributeGuid);
		dest.writeString(content);
		dest.writeString(imageUrls);
		dest.writeDouble(score);
		dest.writeDouble(deliciousScore);
		dest.writeDouble(priceScore);
		dest.writeDouble(logisticsScore);
		dest.writeString(buyerNick);
		dest.writeString(icon);
		dest.writeString(dateCreated);
		dest.writeString(attributeName);
	}

	/**
	 * Mirrors writeToParcel exactly.
	 */
	public Comment(Parcel in) {
		super();
		productGuid = in.readString();
		attributeGuid = in.readString();
		content = in.readString();
		imageUrls = in.readString();
		score = in.readDouble();
		deliciousScore = in.readDouble();
		priceScore = in.readDouble();
		logisticsScore = in.readDouble();
		buyerNick = in.readString();
		icon = in.readString();
		dateCreated = in.readString();
		attributeName = in.readString();
	}

}
