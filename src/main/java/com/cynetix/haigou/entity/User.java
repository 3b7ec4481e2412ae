/*
 * Holds a user profile as mutable string and int fields plus a list of Cart entries, and lets it
 * move between Android components as a Parcelable or through Java serialization. A static slot
 * keeps one logged-in User for the whole process, read and replaced through the static accessors.
 * writeToParcel and the User(Parcel) constructor, reached through CREATOR and UserCreator, must
 * stay in lockstep field by field. getTasteArray and getCartProductList derive views from the
 * stored taste string and cart list.
 */
package com.cynetix.haigou.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class User  implements Parcelable,Serializable {
	
	/**
	 * Shared by every caller in the process; being static, neither writeToParcel nor Java
	 * serialization carries it, and it stays null until setLoginUser runs or after
	 * setLoginUserNull.
	 */
	private static User loginUser = null;
	public static User getLoginUser() {
		return loginUser;
	}
	public	static void setLoginUser(User user){
		loginUser = user;
	}
	public static void setLoginUserNull(){
		loginUser = null;
	}
	
	private String
			userGuid,
			ssid,
			mobileNumber,
			buyerNick,
			createDate,
			sex,
			birthday,
			microblogUsername,
			wechatUsername,
			taobaoAlipayNumber,
			taobaoUsername,
			icon,
			taste,
			province,
			city;
	private int point, grade, userLevel;
	/**
	 * May be null; toString checks for that before printing cart entries.
	 */
	private ArrayList<Cart> cart;
	
	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getBuyerNick() {
		return buyerNick;
	}

	public void setBuyerNick(String buyerNick) {
		this.buyerNick = buyerNick;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}


	public String getMicroblogUsername() {
		return microblogUsername;
	}

	public void setMicroblogUsername(String microblogUsername) {
		this.microblogUsername = microblogUsername;
	}

	public String getWechatUsername() {
		return wechatUsername;
	}

	public void setWechatUsername(String wechatUsername) {
		this.wechatUsername = wechatUsername;
	}

	public String getTaobaoAlipayNumber() {
		return taobaoAlipayNumber;
	}

	public void setTaobaoAlipayNumber(String taobaoAlipayNumber) {
		this.taobaoAlipayNumber = taobaoAlipayNumber;
	}

	public String getTaobaoUsername() {
		return taobaoUsername;
	}

	public void setTaobaoUsername(String taobaoUsername) {
		this.taobaoUsername = taobaoUsername;
	}

	public ArrayList<Cart> getCart() {
		return cart;
	}

	public void setCart(ArrayList<Cart> cart) {
		this.cart = cart;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getTaste(){
		return taste;
	}
	
	public void setTaste( String taste){
		this.taste = taste;
	}
	// taste holds several values separated by '|'
	public String[] getTasteArray(){
	    // split takes a regex, so the pipe is escaped; a null taste yields an empty array and
	    // "sweet|spicy" yields two entries, while String.split drops trailing empty pieces, so
	    // "sweet|" yields one.
	    String[] empty = {};
	    if(this.taste != null)
	    return this.taste.split("\\|");
	    return empty;
	}
	
    public String getCity() {
	return city;
		}

    public void setCity(String city) {
	this.city = city;
		}
    public String getProvince() {
	return province;
		}

    public void setProvince(String province) {
	this.province = province;
		}
    public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}
    public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}
    /**
     * Android looks up a Parcelable's public static field by this exact name to rebuild User
     * objects; UserCreator delegates to User(Parcel).
     */
    public static final Parcelable.Creator CREATOR = new UserCreator();

	/**
	 * Returns a new list holding the product of each cart entry in cart order; entries sharing a
	 * product give repeated elements.
	 */
	public ArrayList<Product> getCartProductList(){
		ArrayList<Product> productList = new ArrayList<Product>();
		for(Cart c: cart){
			productList.add(c.getProduct());
		}
		return productList;
	}
	

	@Override
	public String toString(){
		// Prints most fields one per line, labelling birthday as birthDate; icon, taste, grade and
		// userLevel are not printed, and each cart entry follows as cart<index>: plus its own
		// toString.
		StringBuilder str = new StringBuilder();
		str.append("userGuid=" +userGuid+"\n")
		   .append("ssid=" + ssid+"\n")
		   .append("mobileNumber=" + mobileNumber+"\n")
		   .append("buyerNick=" + buyerNick+"\n")
		   .append("createDate=" + createDate+"\n")
		   .append("sex=" + sex+"\n")
		   .append("birthDate=" + birthday+"\n")
		   .append("microblogUsername=" + microblogUsername+"\n")
		   .append("wechatUsername=" + wechatUsername+"\n")
		   .append("taobaoAlipayNumber=" + taobaoAlipayNumber+"\n")
		   .append("taobaoUsername=" + taobaoUsername+"\n")
		   .append("province=" + province+"\n")
		   .append("city=" + city+"\n")
		   .append("point=" + point+"\n");
		   if(cart != null){
			   str.append("cart.total="+cart.size()+"\n");
			   for(int i = 0 ; i < cart.size(); i++){
				   str.append("cart"+i+":"+cart.get(i).toString());
			   }
		   }
		   
		   return str.toString();
	}
	
	/* ---------- Parcelable ---------- */
	@Override
	public int describeContents() {
		// Zero declares that the parcel carries no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is the wire format: User(Parcel) reads these fields in exactly this
		// sequence, including cart between taobaoUsername and icon, so adding, removing or
		// reordering a line here must be mirrored there or every later field is misread.
		dest.writeString(userGuid);
		dest.writeString(ssid);
		dest.writeString(mobileNumber);
		dest.writeString(buyerNick);
		dest.writeString(createDate);
		dest.writeString(sex);
		dest.writeString(birthday);
		dest.writeString(microblogUsername);
		dest.writeString(wechatUsername);
		dest.writeString(taobaoAlipayNumber);
		dest.writeString(taobaoUsername);
		dest.writeList(cart);
		dest.writeString(icon);
		dest.writeString(taste);
		dest.writeInt(point);
		dest.writeInt(grade);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeInt(userLevel);
	}
	/**
	 * Reads back in writeToParcel's order; Cart's class loader lets readArrayList instantiate the
	 * Cart elements, and the result is always an ArrayList whatever list type was written.
	 */
	public User(Parcel in){
		super();
		
		userGuid = in.readString();
		ssid = in.readString();
		mobileNumber = in.readString();
		buyerNick = in.readString();
		createDate = in.readString();
		sex = in.readString();
		birthday = in.readString();
		microblogUsername = in.readString();
		wechatUsername = in.readString();
		taobaoAlipayNumber = in.readString();
		taobaoUsername = in.readString();
		cart = in.readArrayList(Cart.class.getClassLoader());
		icon = in.readString();
		taste = in.readString();
		point = in.readInt();
		grade = in.readInt();
		province = in.readString();
		city = in.readString();
		userLevel = in.readInt();
		
	}
	
}
