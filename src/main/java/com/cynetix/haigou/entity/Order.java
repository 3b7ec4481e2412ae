/*
 * Holds one order from the server and carries it between screens. Its lines are a list of
 * OrderLine, each of which nests a Product and an optional ProductAttribute, so parcelling an
 * Order walks that whole tree. Apart from setOrderType, only the Parcel constructor sets fields
 * here. The status codes therefore change locally only through that one setter.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One order with its lines, receiver and state.
 */
public class Order implements Parcelable {
	
	// orderType: 0 unpaid, 1 paid, 2 cancelled. packageStatus: 0 not shipped, 1 shipped, 2 received.
	// evalStatus: 0 not reviewed, 1 reviewed. refundType: 0 none, 1 applied, 2 refunding, 3 refunded,
	// 4 after-sale. dateCreated is "yyyy-MM-dd HH:mm:ss". name and mobilePhone are the receiver.
	private String orderGuid, orderNo, name, mobilePhone, province, city, area, address, dateCreated,
			paymentTime, deliveryTime, logisticsNO, logisticsCompany;
	private ArrayList<OrderLine> orderLines;
	private double paymentAmount;
	private int orderType, packageStatus, evalStatus, refundType;
	
	public String getOrderGuid() {
		return orderGuid;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public ArrayList<OrderLine> getOrderLines() {
		return orderLines;
	}

	public double getPaymentAmount() {
		return paymentAmount;
	}

	public int getOrderType() {
		return orderType;
	}

	/**
	 * The only setter here. It changes this instance alone, e.g. to 2 for cancelled, and any copy
	 * parcelled earlier keeps the old value.
	 */
	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getPackageStatus() {
		return packageStatus;
	}

	public int getEvalStatus() {
		return evalStatus;
	}

	public int getRefundType() {
		return refundType;
	}

	public String getName() {
		return name;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getAddress() {
		return address;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public String getPaymentTime() {
		return paymentTime;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public String getLogisticsNO() {
		return logisticsNO;
	}

	public String getLogisticsCompany() {
		return logisticsCompany;
	}

	/**
	 * Android looks up this exact public static field name to rebuild a Order from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new OrderCreator();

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
		dest.writeString(orderGuid);
		dest.writeString(orderNo);
		// writeList tags each element with its type, so each OrderLine goes in as a Parcelable
		// along with its class name. A null list is written as a marker and read back as null.
		dest.writeList(orderLines);
		dest.writeDouble(paymentAmount);
		dest.writeInt(orderType);
		dest.writeInt(packageStatus);
		dest.writeInt(evalStatus);
		dest.writeInt(refundType);
		dest.writeString(name);
		dest.writeString(mobilePhone);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(area);
		dest.writeString(address);
		dest.writeString(dateCreated);
		dest.writeString(paymentTime);
		dest.writeString(deliveryTime);
		dest.writeString(logisticsNO);
		dest.writeString(logisticsCompany);
	}

	/**
	 * Mirrors writeToParcel exactly.
	 */
	public Order(Parcel in) {
		super();
		orderGuid = in.readString();
		orderNo = in.readString();
		// readArrayList needs OrderLine's class loader to resolve those class names. It returns an
		// untyped ArrayList, which is assigned here without a check.
		orderLines = in.readArrayList(OrderLine.class.getClassLoader());
		paymentAmount = in.readDouble();
		orderType = in.readInt();
		packageStatus = in.readInt();
		evalStatus = in.readInt();
		refundType = in.readInt();
		name = in.readString();
		mobilePhone = in.readString();
		province = in.readString();
		city = in.readString();
		area = in.readString();
		address = in.readString();
		dateCreated = in.readString();
		paymentTime = in.readString();
		deliveryTime = in.readString();
		logisticsNO = in.readString();
		logisticsCompany = in.readString();
	}

}
