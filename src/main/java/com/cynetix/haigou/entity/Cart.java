/*
 * Holds one cart line and travels between screens as a Parcelable. key() joins the product guid
 * and attribute guid, and equals and hashCode both use it, so id and amount never affect identity.
 * The Parcel constructor must read fields in the order writeToParcel writes them.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cart line: a product, its chosen attribute (may be null) and the amount. id is the cart id
 * the server returned for the line.
 */
public class Cart implements Parcelable {
	
	private String id;
	private int amount;
	private Product product;
	private ProductAttribute attribute;
	
	public Cart(String id, int amount, Product product, ProductAttribute attribute) {
		super();
		this.id = id;
		this.amount = amount;
		this.product = product;
		this.attribute = attribute;
	}

	/**
	 * A line not yet stored on the server; id stays null.
	 */
	public Cart(int amount, Product product, ProductAttribute attribute) {
		super();
		this.amount = amount;
		this.product = product;
		this.attribute = attribute;
	}

	public String getId() {
		return id;
	}

	public int getAmount() {
		return amount;
	}

	/**
	 * Changes the amount without affecting equality or the hash, since amount is not part of
	 * key().
	 */
	public void setAmount(int amount) {
		this.amount = amount;
	}

	public Product getProduct() {
		return product;
	}

	public ProductAttribute getAttribute() {
		return attribute;
	}

	/**
	 * Two lines are equal when they hold the same product with the same attribute, so adding an
	 * equal line raises the amount of the existing one.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Cart)) {
			return false;
		}
		// Compares keys only. A server line with an id and an unsaved line with a null id are
		// equal when the product and attribute match.
		return key().equals(((Cart) o).key());
	}

	@Override
	public int hashCode() {
		// Hashes the same key that equals compares, so equal lines always get equal hash codes.
		return key().hashCode();
	}

	private String key() {
		String productGuid = product == null ? null : product.getProductGuid();
		String attributeGuid = attribute == null ? null : attribute.getAttributeGuid();
		// A null product or attribute prints as "null". Product p1 with no attribute gives
		// "p1|null", and two lines with neither give "null|null" and count as equal.
		return productGuid + "|" + attributeGuid;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("id=" + id + "\n")
		   .append("amount=" + amount + "\n")
		   .append("productGuid=" + (product == null ? null : product.getProductGuid()) + "\n")
		   .append("attributeGuid=" + (attribute == null ? null : attribute.getAttributeGuid()) + "\n");
		return str.toString();
	}

	/**
	 * Android looks up this exact public static field name to rebuild a Cart from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new CartCreator();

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
		dest.writeInt(amount);
		dest.writeParcelable(product, flags);
		dest.writeParcelable(attribute, flags);
	}

	/**
	 * Mirrors writeToParcel exactly.
	 */
	public Cart(Parcel in) {
		super();
		id = in.readString();
		amount = in.readInt();
		// Each nested object is read with its own class's loader, so Product and ProductAttribute
		// can be rebuilt.
		product = in.readParcelable(Product.class.getClassLoader());
		attribute = in.readParcelable(ProductAttribute.class.getClassLoader());
	}

}
