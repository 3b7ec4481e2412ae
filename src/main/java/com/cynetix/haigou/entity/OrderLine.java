/*
 * Serves two roles in one class. As the server's view of a line, it is read through the getters
 * for product, attribute, num and paymentPrice. As a line to submit, it is built by the
 * four-argument constructor and turned into request parameters by getHttpRequestMap, with num
 * shared by both roles. writeToParcel and the Parcel constructor carry the fields of both roles,
 * so either kind of line survives a trip between screens.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * One line of an order. From the server it holds product, attribute (may be null), num and
 * paymentPrice. Built locally it is the request form of a line: productGuid, attributeGuid, num
 * and isReward.
 */
public class OrderLine implements Parcelable {
	
	private Product product;
	private ProductAttribute attribute;
	private int num;
	private double paymentPrice;
	private String productGuid, attributeGuid;
	private boolean isReward;
	
	/**
	 * product, attribute and paymentPrice stay null and 0 here, so their getters give nothing
	 * useful on a line built this way.
	 */
	public OrderLine(String productGuid, String attributeGuid, int num, boolean isReward) {
		super();
		this.productGuid = productGuid;
		this.attributeGuid = attributeGuid;
		this.num = num;
		this.isReward = isReward;
	}

	public Product getProduct() {
		return product;
	}

	public ProductAttribute getAttribute() {
		return attribute;
	}

	public int getNum() {
		return num;
	}

	public double getPaymentPrice() {
		return paymentPrice;
	}

	/**
	 * The request form of a line for order submission. The keys are the field names.
	 */
	public Map<String, Object> getHttpRequestMap() {
		// Only the request-side fields go in, with num and isReward boxed. A HashMap has no set
		// key order, so readers must go by key.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("productGuid", productGuid);
		map.put("attributeGuid", attributeGuid);
		map.put("num", num);
		map.put("isReward", isReward);
		return map;
	}

	/**
	 * Android looks up this exact public static field name to rebuild a OrderLine from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new OrderLineCreator();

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
		// attribute may be null here. writeParcelable writes a null marker for it, and
		// readParcelable returns null again.
		dest.writeParcelable(product, flags);
		dest.writeParcelable(attribute, flags);
		dest.writeInt(num);
		dest.writeDouble(paymentPrice);
		dest.writeString(productGuid);
		dest.writeString(attributeGuid);
		// The boolean goes in as one byte, 1 or 0, and any nonzero byte is read back as true.
		dest.writeByte((byte) (isReward ? 1 : 0));
	}

	/**
	 * Mirrors writeToParcel exactly.
	 */
	public OrderLine(Parcel in) {
		super();
		product = in.readParcelable(Product.class.getClassLoader());
		attribute = in.readParcelable(ProductAttribute.class.getClassLoader());
		num = in.readInt();
		paymentPrice = in.readDouble();
		productGuid = in.readString();
		attributeGuid = in.readString();
		isReward = in.readByte() != 0;
	}

}
