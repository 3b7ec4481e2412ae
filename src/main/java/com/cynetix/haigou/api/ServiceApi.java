/*
 * Sends every server request through one lazily built instance. Each public method gathers its
 * parameters with put, which drops nulls, and sends them through get or post. Both prefix url's
 * base and forward to HttpManager. Reads go as GET with String parameters, and writes go as POST
 * with an Object map so lists, maps, numbers and booleans can ride in the body. userParams and
 * userBody add the logged-in user's credentials, so those calls carry a user only after login.
 */
package com.cynetix.haigou.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.http.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every call the app makes to the shop server. Each method builds its request from its arguments
 * (and the logged-in user's guid and ssid where the server must know the user) and hands it to
 * HttpManager, which posts the reply to the caller's Handler under the msg.what that Handler
 * switches on. Null arguments are left out of the request.
 */
public class ServiceApi {
	public static final String TAG = ServiceApi.class.getSimpleName();

	private static ServiceApi instance = null;

	public static ServiceApi getInstance() {
		// The first call creates the instance and every later call returns the same one;
		// ServiceApi keeps no per-request state.
		if (instance == null) {
			instance = new ServiceApi();
		}
		return instance;
	}

	/**
	 * Private, so the only instance comes from getInstance.
	 */
	private ServiceApi() {

	}

	// The server address is a setting; its default is this machine.
	private static String url(String path) {
		// Reads the haigou.server system property on every call, so changing it redirects later
		// requests. path is appended as is and must start with a slash.
		return System.getProperty("haigou.server", "http://127.0.0.1:8686") + path;
	}

	/**
	 * Skips null values, so a missing argument leaves its key out of the map instead of sending a
	 * null. For example, login(null, "pw", ...) sends only password.
	 */
	private static <T> void put(Map<String, T> params, String key, T value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	// The logged-in user's guid and session token, when somebody is logged in.
	private static Map<String, String> userParams() {
		// Each call builds a fresh map that callers may add to. With nobody logged in it comes
		// back empty, and the request goes without userGuid and ssid.
		Map<String, String> params = new HashMap<String, String>();
		User user = User.getLoginUser();
		if (user != null) {
			put(params, "userGuid", user.getUserGuid());
			put(params, "ssid", user.getSsid());
		}
		return params;
	}

	private static Map<String, Object> userBody() {
		// Copies the user map into an Object-valued map, which post requires. The copy is new on
		// every call, so adding keys never affects another request.
		return new HashMap<String, Object>(userParams());
	}

	private static void get(Context context, String path, Handler handler, String tag, int msgTag, Map<String, String> params, boolean progressShow, Action action) {
		// GET: params become the query string. Callers with no parameters pass null.
		HttpManager.getInstance().get(context, url(path), handler, tag, msgTag, params, progressShow, action);
	}

	private static void post(Context context, String path, Handler handler, String tag, int msgTag, Map<String, Object> params, boolean progressShow, Action action) {
		// POST: params form the request body. handler, tag, msgTag, progressShow and action pass
		// through unchanged to HttpManager.
		HttpManager.getInstance().post(context, url(path), handler, tag, msgTag, params, progressShow, action);
	}

	/* 账户 */

	public void login(String username, String password, Context context, Handler handler, String tag, boolean progressShow) {
		// No credentials are added because the user is not logged in yet. The reply arrives under
		// 65793.
		Map<String, Object> params = new HashMap<String, Object>();
		put(params, "mobileNumber", username);
		put(params, "password", password);
		post(context, "/user/login", handler, tag, 65793, params, progressShow, null);
	}

	public void loginThirdParty(Context context, Handler handler, String tag, String openId, String platform, Action action) {
		Map<String, Object> params = new HashMap<String, Object>();
		put(params, "openId", openId);
		put(params, "platform", platform);
		// Always shows progress, unlike login, which lets the caller choose.
		post(context, "/user/login/third", handler, tag, 65798, params, true, action);
	}

	public void requestCaptcha(Context context, Handler handler, String tag, Action action, String mobileNumber, boolean progressShow) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Sending a code replies under 65794 and verifyCaptcha replies under 65795, so one Handler
		// can drive both steps.
		put(params, "mobileNumber", mobileNumber);
		post(context, "/captcha/send", handler, tag, 65794, params, progressShow, action);
	}

	public void verifyCaptcha(Context context, Handler handler, String tag, Action action, String mobileNumber, String code, boolean progressShow) {
		Map<String, Object> params = new HashMap<String, Object>();
		put(params, "mobileNumber", mobileNumber);
		put(params, "code", code);
		post(context, "/captcha/verify", handler, tag, 65795, params, progressShow, action);
	}

	public void registerUser(Context context, Handler handler, String tag, String mobileNumber, String password, String buyerNick, String province, String city, String channel, boolean progressShow) {
		Map<String, Object> params = new HashMap<String, Object>();
		put(params, "mobileNumber", mobileNumber);
		put(params, "password", password);
		put(params, "buyerNick", buyerNick);
		put(params, "province", province);
		put(params, "city", city);
		put(params, "channel", channel);
		// action is always null here, so the outcome reaches the caller only through the Handler,
		// under 65796.
		post(context, "/user/register", handler, tag, 65796, params, progressShow, null);
	}

	public void registerThirdPartyUser(Context context, Handler handler, String tag, String mobileNumber, String buyerNick, String platform, String openId, String sex, String icon, String province, String city, String channel, boolean progressShow) {
		Map<String, Object> params = new HashMap<String, Object>();
		put(params, "mobileNumber", mobileNumber);
		put(params, "buyerNick", buyerNick);
		put(params, "platform", platform);
		put(params, "openId", openId);
		put(params, "sex", sex);
		put(params, "icon", icon);
		put(params, "province", province);
		put(params, "city", city);
		put(params, "channel", channel);
		// No password is sent; the account is tied to platform and openId. The reply arrives under
		// 65799.
		post(context, "/user/register/third", handler, tag, 65799, params, progressShow, null);
	}

	// oldPassword is null when the password is reset after an SMS check.
	public void changePassword(String mobileNumber, String oldPassword, String newPassword, Context context, Handler handler, String tag) {
		// No user credentials are attached here; the mobile number alone names the account, and
		// progress is always shown.
		Map<String, Object> params = new HashMap<String, Object>();
		put(params, "mobileNumber", mobileNumber);
		put(params, "oldPassword", oldPassword);
		put(params, "newPassword", newPassword);
		post(context, "/user/password", handler, tag, 65797, params, true, null);
	}

	// Only one field (or province and city) is set; each has its own reply number.
	public void updateUser(Context context, Handler handler, String tag, String userGuid, String buyerNick, String birthday, String sex, String icon, String province, String city) {
		Map<String, Object> params = userBody();
		// userBody has already put the logged-in guid. A non-null userGuid argument replaces it
		// here, while null keeps the logged-in one.
		put(params, "userGuid", userGuid);
		put(params, "buyerNick", buyerNick);
		put(params, "birthday", birthday);
		put(params, "sex", sex);
		put(params, "icon", icon);
		put(params, "province", province);
		put(params, "city", city);
		// The reply number follows the first non-null field in the order buyerNick, birthday, sex,
		// icon. With only province and city set it stays 71173. For example, sex "1" with the rest
		// null posts under 71171, and buyerNick and sex together post under 71169.
		int msgTag = 71173;
		if (buyerNick != null) {
			msgTag = 71169;
		} else if (birthday != null) {
			msgTag = 71170;
		} else if (sex != null) {
			msgTag = 71171;
		} else if (icon != null) {
			msgTag = 71172;
		}
		post(context, "/user/update", handler, tag, msgTag, params, true, null);
	}

	public void updateUserTaste(Context context, Handler handler, String tag, Action action, String taste) {
		Map<String, Object> params = userBody();
		// taste is sent as one string, exactly as the caller built it.
		put(params, "taste", taste);
		post(context, "/user/taste", handler, tag, 65800, params, true, action);
	}

	public void submitFeedback(Context context, Handler handler, String tag, String content) {
		Map<String, Object> params = userBody();
		put(params, "content", content);
		post(context, "/feedback", handler, tag, 65801, params, true, null);
	}

	// The image goes as multipart; the kind ("icon" or "user") and the user ride in the query.
	public void uploadImage(Context context, Handler handler, String tag, String filename, Bitmap bitmap, String kind) {
		// Unlike the other POSTs, the parameters go into the URL through HttpManager.buildUrl,
		// because the body carries the bitmap under filename. Progress is always shown and no
		// Action is passed.
		Map<String, String> params = userParams();
		put(params, "kind", kind);
		HttpManager.getInstance().upload(context, HttpManager.buildUrl(url("/upload"), params), handler, tag, 65808, true, null, filename, bitmap);
	}

	public void syncFavorites(Context context, Handler handler, String tag, String lastUpdated, boolean progressShow, Action action) {
		// A GET with the credentials in the query. A null lastUpdated simply leaves that key out.
		Map<String, String> params = userParams();
		put(params, "lastUpdated", lastUpdated);
		get(context, "/favorite/sync", handler, tag, 66565, params, progressShow, action);
	}

	/**
	 * Reads the user's own code. inputInvitationCode replies under the same 73729, so a Handler
	 * waiting on both gets them under one what.
	 */
	public void getInvitationCode(Context context, Handler handler, String tag, Action action) {
		get(context, "/invitation", handler, tag, 73729, userParams(), true, action);
	}

	public void inputInvitationCode(Context context, Handler handler, String tag, String invitationCode) {
		Map<String, Object> params = userBody();
		put(params, "invitationCode", invitationCode);
		post(context, "/invitation/input", handler, tag, 73729, params, true, null);
	}

	public void getPoints(Context context, Handler handler, String tag, String type) {
		Map<String, Object> params = userBody();
		put(params, "type", type);
		// One of the few POSTs with progress hidden.
		post(context, "/points", handler, tag, 71425, params, false, null);
	}

	public void checkAppVersion(Context context, Handler handler, String tag) {
		Map<String, String> params = new HashMap<String, String>();
		// platform is always android. The reply comes under 70913 with no progress dialog.
		params.put("platform", "android");
		get(context, "/app/version", handler, tag, 70913, params, false, null);
	}

	// Fire and forget: the callers pass no Handler.
	public void registerAppCid(Context context, Handler handler, String tag, String clientId) {
		Map<String, Object> params = userBody();
		put(params, "clientId", clientId);
		// 0 is passed as the reply number and progress stays off.
		post(context, "/push/cid", handler, tag, 0, params, false, null);
	}

	/* 第三方账户资料 */

	public void fetchWeixinAccessToken(Context context, Handler handler, String tag, String code) {
		Map<String, String> params = new HashMap<String, String>();
		put(params, "code", code);
		// grant_type is always authorization_code, so only code varies. Like every call here, it
		// goes to url's base and not to a separate host.
		params.put("grant_type", "authorization_code");
		get(context, "/sns/oauth2/access_token", handler, tag, 69633, params, true, null);
	}

	public void fetchWeixinUserInfo(Context context, Handler handler, String tag, String accessToken, String openid) {
		Map<String, String> params = new HashMap<String, String>();
		put(params, "access_token", accessToken);
		// Carries no logged-in user data; only the token and openid identify the account.
		put(params, "openid", openid);
		get(context, "/sns/userinfo", handler, tag, 69634, params, true, null);
	}

	public void fetchWeiboUser(Context context, Handler handler, String tag, String accessToken, String uid) {
		Map<String, String> params = new HashMap<String, String>();
		put(params, "access_token", accessToken);
		// Takes the same access token and uid that SessionStore.saveWeiboToken stores.
		put(params, "uid", uid);
		get(context, "/2/users/show.json", handler, tag, 70145, params, true, null);
	}

	/* 商品 */

	// sort: 3 分类, 0 搜索, 1 按收藏数, 2 按上架时间
	public void listProducts(Context context, Handler handler, String tag, Action action, boolean progressShow, String category, String pageNo, String pageSize, int sort, String channelId, String keyword) {
		Map<String, String> params = new HashMap<String, String>();
		// sort is always sent, even when it is 0, while null Strings are dropped. For example,
		// sort 0, keyword "tea", pageNo "1" and a null category send sort=0, keyword=tea and
		// pageNo=1, and no category key.
		put(params, "category", category);
		put(params, "pageNo", pageNo);
		put(params, "pageSize", pageSize);
		params.put("sort", String.valueOf(sort));
		put(params, "channelId", channelId);
		put(params, "keyword", keyword);
		get(context, "/product/list", handler, tag, 66049, params, progressShow, action);
	}

	/**
	 * The only parameter is the list itself, so null is passed as the params map.
	 */
	public void listChannels(Context context, Handler handler, String tag, Action action) {
		get(context, "/channel/list", handler, tag, 71681, null, true, action);
	}

	// The hot search words.
	public void listHotProducts(Context context, Handler handler, String tag, Action action) {
		get(context, "/product/hot", handler, tag, 71937, null, true, action);
	}

	public void listEvaluations(Context context, Handler handler, String tag, Action action, String productGuid, String pageNo, String pageSize) {
		Map<String, String> params = new HashMap<String, String>();
		// A public read: no user credentials are attached.
		put(params, "productGuid", productGuid);
		put(params, "pageNo", pageNo);
		put(params, "pageSize", pageSize);
		get(context, "/comment/list", handler, tag, 67586, params, true, action);
	}

	public void checkStock(Context context, Handler handler, String tag, Action action, String productGuid) {
		Map<String, String> params = new HashMap<String, String>();
		// Only productGuid is sent. The caller's Action goes along with the reply under 67089.
		put(params, "productGuid", productGuid);
		get(context, "/product/stock", handler, tag, 67089, params, true, action);
	}

	public void requestLike(Context context, Handler handler, String tag) {
		// Sends only the user's credentials, with no product and with progress off.
		post(context, "/product/like", handler, tag, 66050, userBody(), false, null);
	}

	// The home feed (ProductFragment showType 0), read by parseProductHome.
	public void listHomeProducts(Context context, Handler handler, String tag, Action action) {
		get(context, "/product/home", handler, tag, 66051, null, true, action);
	}

	// One product by guid (ProductFragment showType 5), read by parseProduct.
	public void getProduct(Context context, Handler handler, String tag, Action action, String productGuid) {
		Map<String, String> params = new HashMap<String, String>();
		put(params, "productGuid", productGuid);
		get(context, "/product/detail", handler, tag, 66052, params, true, action);
	}

	// type: 0 活动列表, 1 分类页横幅, 2 首页弹出广告
	public void listValidSpecialOffers(Context context, Handler handler, String tag, Action action, boolean progressShow, String type) {
		// type travels as a String, for example String.valueOf(2) from SlidingMenuGuideListener.
		Map<String, String> params = new HashMap<String, String>();
		put(params, "type", type);
		get(context, "/specialoffer/list", handler, tag, 74497, params, progressShow, action);
	}

	/* 购物车 */

	public void getCart(Context context, Handler handler, String tag, Action action) {
		get(context, "/cart/list", handler, tag, 66305, userParams(), true, action);
	}

	public void addCart(Context context, Handler handler, String tag, String productGuid, String amount, String attributeGuid) {
		// amount travels as a String. attributeGuid is null for a line without an attribute, which
		// leaves its key out.
		Map<String, Object> params = userBody();
		put(params, "productGuid", productGuid);
		put(params, "amount", amount);
		put(params, "attributeGuid", attributeGuid);
		post(context, "/cart/add", handler, tag, 66306, params, true, null);
	}

	public void addToCart(Context context, Handler handler, String tag, String productGuid, String amount, String attributeGuid) {
		// Sends the same request as addCart, with the same reply number 66306.
		addCart(context, handler, tag, productGuid, amount, attributeGuid);
	}

	public void deleteCartItem(Context context, Handler handler, String tag, String cartId) {
		Map<String, Object> params = userBody();
		// cartId is the server's id for the line, as held by Cart.getId.
		put(params, "cartId", cartId);
		post(context, "/cart/delete", handler, tag, 66307, params, true, null);
	}

	/* 收藏 */

	public void listFavorites(Context context, Handler handler, String tag, Action action, boolean progressShow, String pageNo, String pageSize) {
		// The credentials ride in the query together with the page keys.
		Map<String, String> params = userParams();
		put(params, "pageNo", pageNo);
		put(params, "pageSize", pageSize);
		get(context, "/favorite/list", handler, tag, 66562, params, progressShow, action);
	}

	public void addFavorite(Context context, Handler handler, String tag, String productGuid) {
		Map<String, Object> params = userBody();
		// Progress is off, so adding a favorite shows no dialog.
		put(params, "productGuid", productGuid);
		post(context, "/favorite/add", handler, tag, 66561, params, false, null);
	}

	public void deleteFavorites(Context context, Handler handler, String tag, List<String> productGuids, boolean progressShow) {
		Map<String, Object> params = userBody();
		// The whole list goes into the body as one value, so several favorites are removed in one
		// request. A null list leaves the key out.
		put(params, "productGuids", productGuids);
		post(context, "/favorite/delete", handler, tag, 66563, params, progressShow, null);
	}

	/* 收货地址 */

	public void listAddresses(Context context, Handler handler, String tag, Action action) {
		get(context, "/address/list", handler, tag, 66818, userParams(), true, action);
	}

	public void addAddress(Context context, Handler handler, String tag, String province, String city, String area, String address, String name, String tel, boolean isDefault) {
		Map<String, Object> params = userBody();
		// The address fields come from putAddress, which updateAddress also uses, so both requests
		// send the same keys.
		putAddress(params, province, city, area, address, name, tel, isDefault);
		post(context, "/address/add", handler, tag, 66817, params, true, null);
	}

	public void updateAddress(Context context, Handler handler, String tag, String id, String province, String city, String area, String address, String name, String tel, boolean isDefault) {
		Map<String, Object> params = userBody();
		// id picks the address to replace; the remaining fields are sent as in addAddress.
		put(params, "id", id);
		putAddress(params, province, city, area, address, name, tel, isDefault);
		post(context, "/address/update", handler, tag, 66819, params, true, null);
	}

	private static void putAddress(Map<String, Object> params, String province, String city, String area, String address, String name, String tel, boolean isDefault) {
		put(params, "province", province);
		put(params, "city", city);
		put(params, "area", area);
		put(params, "address", address);
		put(params, "name", name);
		put(params, "tel", tel);
		// defaultType is always present: 1 when isDefault is true and 0 otherwise.
		params.put("defaultType", isDefault ? 1 : 0);
	}

	public void deleteAddress(Context context, Handler handler, String tag, String id) {
		Map<String, Object> params = userBody();
		put(params, "id", id);
		post(context, "/address/delete", handler, tag, 66820, params, true, null);
	}

	/* 订单 */

	// The three maps are keyed by product guid: price, attribute guid and amount.
	public void matchSpecialOffers(Context context, Handler handler, String tag, Action action, String province, String city, String goodsTotal, Map<String, String> productPrices, Map<String, String> productAttributes, Map<String, String> productAmounts) {
		// goodsTotal is a String. Each map goes into the body whole, as one nested value.
		Map<String, Object> params = userBody();
		put(params, "province", province);
		put(params, "city", city);
		put(params, "goodsTotal", goodsTotal);
		put(params, "productPrices", productPrices);
		put(params, "productAttributes", productAttributes);
		put(params, "productAmounts", productAmounts);
		post(context, "/specialoffer/match", handler, tag, 67080, params, true, action);
	}

	// Submits the order: the receiving address, the order lines (OrderLine.getHttpRequestMap), the
	// coupon ids, the remark, the page's session id (a resubmit of the same session is refused), the
	// offer time, whether the share offer was earned, and the cart line ids the order empties.
	public void createOrder(Context context, Handler handler, String tag, String province, String city, String area, String address, String name, String tel, List<Map<String, Object>> orderLines, List discountIds, String remark, String sessionId, String offerTime, boolean shared, List<String> cartIds) {
		// Built on userBody, so the order is placed for the logged-in user.
		Map<String, Object> params = userBody();
		put(params, "province", province);
		put(params, "city", city);
		put(params, "area", area);
		put(params, "address", address);
		put(params, "name", name);
		put(params, "tel", tel);
		put(params, "orderLines", orderLines);
		put(params, "discountIds", discountIds);
		put(params, "remark", remark);
		put(params, "sessionId", sessionId);
		put(params, "offerTime", offerTime);
		// shared is always sent, true or false, while every other argument is dropped when null.
		params.put("shared", shared);
		put(params, "cartIds", cartIds);
		post(context, "/order/create", handler, tag, 67073, params, true, null);
	}

	// orderStatus: 0 全部, 1 待付款, 2 待发货, 3 待收货, 4 待评价
	public void listOrders(Context context, Handler handler, String tag, Action action, boolean progressShow, String pageNo, String pageSize, int orderStatus) {
		// orderStatus is always sent, so 0 asks for every status.
		Map<String, String> params = userParams();
		put(params, "pageNo", pageNo);
		put(params, "pageSize", pageSize);
		params.put("orderStatus", String.valueOf(orderStatus));
		get(context, "/order/list", handler, tag, 67074, params, progressShow, action);
	}

	public void queryOrder(Context context, Handler handler, String tag, Action action, String orderGuid) {
		Map<String, String> params = userParams();
		put(params, "orderGuid", orderGuid);
		get(context, "/order/detail", handler, tag, 67079, params, true, action);
	}

	/**
	 * cancelOrder, deleteOrder and confirmReceipt differ only in path and reply number;
	 * orderParams builds their shared body.
	 */
	public void cancelOrder(Context context, Handler handler, String tag, String orderGuid) {
		post(context, "/order/cancel", handler, tag, 67075, orderParams(orderGuid), true, null);
	}

	public void deleteOrder(Context context, Handler handler, String tag, String orderGuid) {
		post(context, "/order/delete", handler, tag, 67076, orderParams(orderGuid), true, null);
	}

	public void confirmReceipt(Context context, Handler handler, String tag, String orderGuid) {
		post(context, "/order/receipt", handler, tag, 67078, orderParams(orderGuid), true, null);
	}

	private static Map<String, Object> orderParams(String orderGuid) {
		// The credentials plus orderGuid. applyRefund, revokeRefund and submitEvaluation also
		// start from this and add their own keys.
		Map<String, Object> params = userBody();
		put(params, "orderGuid", orderGuid);
		return params;
	}

	public void getExpress(Context context, Handler handler, String tag, Action action, String orderNo) {
		Map<String, String> params = userParams();
		// The shipment is looked up by order number, not by order guid.
		put(params, "orderNo", orderNo);
		get(context, "/express", handler, tag, 67841, params, true, action);
	}

	// Reports a finished payment; the reply carries the member grade.
	public void createPayment(Context context, Handler handler, String tag, String orderNo, String payRemark, String amount) {
		Map<String, Object> params = userBody();
		// amount is a String, formatted by the caller. The reply arrives under 67077.
		put(params, "orderNo", orderNo);
		put(params, "payRemark", payRemark);
		put(params, "amount", amount);
		post(context, "/payment", handler, tag, 67077, params, true, null);
	}

	/* 退款 */

	// imageUrls: uploaded image URLs joined with "||"; refundType: 0 仅退款, 1 退货退款
	public void applyRefund(Context context, Handler handler, String tag, String orderGuid, String content, String imageUrls, int refundType, String refundReason, double refundMoney) {
		// refundType and refundMoney are primitives, so they are always sent. For example, two
		// images a and b go as "a||b", with refundType 1 and refundMoney 12.5.
		Map<String, Object> params = orderParams(orderGuid);
		put(params, "content", content);
		put(params, "imageUrls", imageUrls);
		params.put("refundType", refundType);
		put(params, "refundReason", refundReason);
		params.put("refundMoney", refundMoney);
		post(context, "/refund/apply", handler, tag, 73985, params, true, null);
	}

	public void findRefund(Context context, Handler handler, String tag, Action action, String orderGuid) {
		Map<String, String> params = userParams();
		put(params, "orderGuid", orderGuid);
		get(context, "/refund/detail", handler, tag, 67081, params, true, action);
	}

	public void revokeRefund(Context context, Handler handler, String tag, String orderGuid) {
		post(context, "/refund/revoke", handler, tag, 67088, orderParams(orderGuid), true, null);
	}

	/* 评价 */

	// One map per order line, from Comment.getHttpRequestMap().
	public void submitEvaluation(Context context, Handler handler, String tag, String orderGuid, ArrayList<Map<String, Object>> comments) {
		Map<String, Object> params = orderParams(orderGuid);
		// All the comments go in one request, as a single list under comments.
		put(params, "comments", comments);
		post(context, "/comment/submit", handler, tag, 67585, params, true, null);
	}

	/* 优惠券 */

	public void listUserDiscounts(Context context, Handler handler, String tag, String used) {
		// used is sent as given and left out when null.
		Map<String, String> params = userParams();
		put(params, "used", used);
		get(context, "/discount/mine", handler, tag, 67329, params, true, null);
	}

	/**
	 * Sends only the credentials.
	 */
	public void listUnownedDiscounts(Context context, Handler handler, String tag) {
		get(context, "/discount/unowned", handler, tag, 67330, userParams(), true, null);
	}

	public void exchangeDiscount(Context context, Handler handler, String tag, String discountGuid) {
		Map<String, Object> params = userBody();
		// Exchanges one discount, named by its guid, for the logged-in user.
		put(params, "discountGuid", discountGuid);
		post(context, "/discount/exchange", handler, tag, 67331, params, true, null);
	}
}
