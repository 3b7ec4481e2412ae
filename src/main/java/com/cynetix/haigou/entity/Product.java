/*
 * Holds one product and carries it between screens, with its images and variants. writeToParcel
 * and the Parcel constructor walk the same eleven fields in the same order. The attributes list
 * nests each ProductAttribute through its own CREATOR. Only favoritedNumber has a setter, so it is
 * the one value callers can change after the product is built.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One product as the server sends it. Gson fills the fields by name, so each field name is the
 * JSON key. Products travel between screens as a Parcelable list ("productList").
 */
public class Product implements Parcelable {
	
	// country is a name prefix shown coloured before fullName; imageQuick is the fast-scan image,
	// and productImageList the full-size images. attributes are the selectable variants.
	private String productGuid, fullName, shortName, country, image, imageQuick;
	/**
	 * Parcelled as a plain string list, with no nested objects.
	 */
	private ArrayList<String> productImageList;
	private double retailPrice, discountPrice;
	private int favoritedNumber;
	private ArrayList<ProductAttribute> attributes;
	
	public String getProductGuid() {
		return productGuid;
	}

	public String getFullName() {
		return fullName;
	}

	public String getShortName() {
		return shortName;
	}

	public String getCountry() {
		return country;
	}

	public String getImage() {
		return image;
	}

	public String getImageQuick() {
		return imageQuick;
	}

	public ArrayList<String> getProductImageList() {
		return productImageList;
	}

	public double getRetailPrice() {
		return retailPrice;
	}

	public double getDiscountPrice() {
		return discountPrice;
	}

	public int getFavoritedNumber() {
		return favoritedNumber;
	}

	/**
	 * Changes only this instance; copies already parcelled keep the old count.
	 */
	public void setFavoritedNumber(int favoritedNumber) {
		this.favoritedNumber = favoritedNumber;
	}

	public ArrayList<ProductAttribute> getAttributes() {
		return attributes;
	}

	/**
	 * Android looks up this exact public static field name to rebuild a Product from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new ProductCreator();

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
		dest.writeString(fullName);
		dest.writeString(shortName);
		dest.writeString(country);
		dest.writeString(image);
		dest.writeString(imageQuick);
		// writeStringList pairs with createStringArrayList, and a null list comes back as null.
		dest.writeStringList(productImageList);
		dest.writeDouble(retailPrice);
		dest.writeDouble(discountPrice);
		dest.writeInt(favoritedNumber);
		// writeList tags each ProductAttribute with its class name. The matching readArrayList
		// needs ProductAttribute's class loader to find its CREATOR.
		dest.writeList(attributes);
	}

	/**
	 * Mirrors writeToParcel exactly.
	 */
	public Product(Parcel in) {
		super();
		productGuid = in.readString();
		fullName = in.readString();
		shortName = in.readString();
		country = in.readString();
		image = in.readString();
		imageQuick = in.readString();
		productImageList = in.createStringArrayList();
		retailPrice = in.readDouble();
		discountPrice = in.readDouble();
		favoritedNumber = in.readInt();
		attributes = in.readArrayList(ProductAttribute.class.getClassLoader());
	}

}
