/*
 * Holds one delivery address, either built locally with the nine-argument constructor or read from
 * the server, and carries it between screens. The static selectUserAddress is process-wide and
 * separate from any instance: the address list stores the pick and the order confirmation page
 * reads it. Only defaultType can change after construction, through its setter.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One delivery address of the user, from the server or the local address table.
 */
public class UserAddress implements Parcelable {
	
	/**
	 * The address picked on the address list, handed to the order confirmation page. Being static,
	 * it is never parcelled.
	 */
	private static UserAddress selectUserAddress = null;
	/**
	 * Null until an address is set, and it stays set until cleared with null.
	 */
	public static UserAddress getSelectUserAddress() {
		return selectUserAddress;
	}
	public static void setSelectUserAddress(UserAddress userAddress) {
		selectUserAddress = userAddress;
	}
	
	// defaultType 1 marks the default address; deleted 1 means removed on the server.
	private String id, userGuid, province, city, area, address, name, tel;
	private int defaultType, deleted;
	
	/**
	 * deleted stays 0, so a locally built address reads as not removed.
	 */
	public UserAddress(String id, String userGuid, String province, String city, String area,
			String address, String name, String tel, int defaultType) {
		super();
		this.id = id;
		this.userGuid = userGuid;
		this.province = province;
		this.city = city;
		this.area = area;
		this.address = address;
		this.name = name;
		this.tel = tel;
		this.defaultType = defaultType;
	}

	public String getId() {
		return id;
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

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public int getDefaultType() {
		return defaultType;
	}

	/**
	 * Changes this instance only, e.g. to 1 to mark it as the default. Other addresses keep their
	 * own value, so clearing the old default is left to the caller.
	 */
	public void setDefaultType(int defaultType) {
		this.defaultType = defaultType;
	}

	public int getDeleted() {
		return deleted;
	}

	/**
	 * Android looks up this exact public static field name to rebuild a UserAddress from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new UserAddressCreator();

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
		dest.writeString(userGuid);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(area);
		dest.writeString(address);
		dest.writeString(name);
		dest.writeString(tel);
		// The two ints follow all eight strings, and the reads take them in the same order.
		dest.writeInt(defaultType);
		dest.writeInt(deleted);
	}

	/**
	 * Mirrors writeToParcel exactly.
	 */
	public UserAddress(Parcel in) {
		super();
		id = in.readString();
		userGuid = in.readString();
		province = in.readString();
		city = in.readString();
		area = in.readString();
		address = in.readString();
		name = in.readString();
		tel = in.readString();
		defaultType = in.readInt();
		deleted = in.readInt();
	}

}
