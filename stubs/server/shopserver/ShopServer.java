/*
 * Stand-in for the shop's HTTP backend (商城后台的替身). The real server cannot be had, so this
 * small server answers every request the app's ServiceApi sends, with the JSON the app's parsers
 * read (every reply a JSON object with "code" and "desc"; code 1 = success, the error codes are
 * the ones api/ErrorToaster knows). Its data lives in memory, seeded from shop-data.json, and each
 * answer is computed from the request and that data. It listens on 127.0.0.1 only.
 * Run it as a program: java shopserver.ShopServer [port] (default 8686), or call start(port) from
 * a test (port 0 = any free port).
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class ShopServer {
	static final String[] USER_FIELDS = {"userGuid", "ssid", "mobileNumber", "buyerNick", "createDate", "sex", "birthday",
			"microblogUsername", "wechatUsername", "taobaoAlipayNumber", "taobaoUsername", "icon", "taste", "province", "city",
			"point", "grade", "userLevel"};
	static final String[] PRODUCT_FIELDS = {"productGuid", "fullName", "shortName", "country", "image", "imageQuick",
			"productImageList", "retailPrice", "discountPrice", "favoritedNumber"};
	static final String[] ATTRIBUTE_FIELDS = {"attributeGuid", "attributeName", "limitNum"};
	static final String[] ADDRESS_FIELDS = {"id", "userGuid", "province", "city", "area", "address", "name", "tel", "defaultType", "deleted"};
	static final String[] ORDER_FIELDS = {"orderGuid", "orderNo", "paymentAmount", "orderType", "packageStatus", "evalStatus",
			"refundType", "name", "mobilePhone", "province", "city", "area", "address", "dateCreated", "paymentTime",
			"deliveryTime", "logisticsNO", "logisticsCompany"};
	static final String[] OFFER_FIELDS = {"name", "image", "showImage", "pageUrl", "shareContent", "styledMemo", "endDate",
			"specialOfferType", "discountFee"};
	static final String[] DISCOUNT_FIELDS = {"discountGuid", "discountFee", "minAmount", "point", "beginDate", "endDate"};

	interface Endpoint {
		JsonObject handle(Req r);
	}

	/** A request's parameters: the query string and the JSON body (or, for an upload, the raw body). */
	static class Req {
		final JsonObject params = new JsonObject();
		byte[] body;
		String contentType;

		String param(String key) {
			JsonElement e = params.get(key);
			return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}

		String need(String key) {
			String v = param(key);
			if (v == null || v.isEmpty()) {
				throw new Fail(2002, "缺少参数 " + key);
			}
			return v;
		}

		int intParam(String key, int def) {
			String v = param(key);
			return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
		}

		JsonArray arrayParam(String key) {
			JsonElement e = params.get(key);
			return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
		}

		JsonObject objectParam(String key) {
			JsonElement e = params.get(key);
			return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		}
	}

	/** An error reply: its code and desc go back in the envelope. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	private final HttpServer http;
	private final String base;
	private final JsonObject data;
	private final Map<String, Endpoint> routes = new HashMap<>();
	private final Map<String, String> captchas = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Random random = new Random();
	private int seq = 5000;

	public static ShopServer start(int port) throws IOException {
		return new ShopServer(port);
	}

	public static void main(String[] args) throws IOException {
		ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
		System.out.println("ShopServer listening on " + server.base);
	}

	private ShopServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		data = JsonParser.parseString(readData().replace("{base}", base)).getAsJsonObject();
		routes();
		http.createContext("/", this::serve);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The shop's data, for tests that change what it holds (e.g. a newer appVersion) or read what it stored. */
	public JsonObject data() {
		return data;
	}

	/** The last SMS code sent to a phone number (the stand-in sends no SMS). */
	public String captchaFor(String mobileNumber) {
		return captchas.get(mobileNumber);
	}

	private static String readData() throws IOException {
		InputStream in = ShopServer.class.getResourceAsStream("shop-data.json");
		if (in == null) {
			in = new FileInputStream("stubs/server/shopserver/shop-data.json");
		}
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = input.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	private void routes() {
		routes.put("/user/login", this::login);
		routes.put("/user/login/third", this::loginThirdParty);
		routes.put("/captcha/send", this::requestCaptcha);
		routes.put("/captcha/verify", this::verifyCaptcha);
		routes.put("/user/register", this::registerUser);
		routes.put("/user/register/third", this::registerThirdPartyUser);
		routes.put("/user/password", this::changePassword);
		routes.put("/user/update", this::updateUser);
		routes.put("/user/taste", this::updateUserTaste);
		routes.put("/feedback", this::submitFeedback);
		routes.put("/upload", this::uploadImage);
		routes.put("/favorite/sync", this::syncFavorites);
		routes.put("/invitation", this::getInvitationCode);
		routes.put("/invitation/input", this::inputInvitationCode);
		routes.put("/points", this::getPoints);
		routes.put("/app/version", this::checkAppVersion);
		routes.put("/push/cid", this::registerAppCid);
		routes.put("/sns/oauth2/access_token", this::fetchWeixinAccessToken);
		routes.put("/sns/userinfo", this::fetchWeixinUserInfo);
		routes.put("/2/users/show.json", this::fetchWeiboUser);
		routes.put("/product/home", this::listHomeProducts);
		routes.put("/product/detail", this::getProduct);
		routes.put("/product/list", this::listProducts);
		routes.put("/channel/list", this::listChannels);
		routes.put("/product/hot", this::listHotWords);
		routes.put("/comment/list", this::listEvaluations);
		routes.put("/product/stock", this::checkStock);
		routes.put("/product/like", this::requestLike);
		routes.put("/specialoffer/list", this::listValidSpecialOffers);
		routes.put("/cart/list", this::getCart);
		routes.put("/cart/add", this::addCart);
		routes.put("/cart/delete", this::deleteCartLine);
		routes.put("/favorite/list", this::listFavorites);
		routes.put("/favorite/add", this::addFavorite);
		routes.put("/favorite/delete", this::deleteFavorites);
		routes.put("/address/list", this::listAddresses);
		routes.put("/address/add", this::addAddress);
		routes.put("/address/update", this::updateAddress);
		routes.put("/address/delete", this::deleteAddress);
		routes.put("/specialoffer/match", this::matchSpecialOffers);
		routes.put("/order/create", this::createOrder);
		routes.put("/order/list", this::listOrders);
		routes.put("/order/detail", this::queryOrder);
		routes.put("/order/cancel", this::cancelOrder);
		routes.put("/order/delete", this::deleteOrder);
		routes.put("/order/receipt", this::confirmReceipt);
		routes.put("/express", this::getExpress);
		routes.put("/payment", this::createPayment);
		routes.put("/refund/apply", this::applyRefund);
		routes.put("/refund/detail", this::findRefund);
		routes.put("/refund/revoke", this::revokeRefund);
		routes.put("/comment/submit", this::submitEvaluation);
		routes.put("/discount/mine", this::listUserDiscounts);
		routes.put("/discount/unowned", this::listUnownedDiscounts);
		routes.put("/discount/exchange", this::exchangeDiscount);
	}

	/* ---------- transport ---------- */

	// One thread (no executor), so the handlers never race on the data.
	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] out;
		if (path.startsWith("/img/")) {
			out = image(path);
			type = path.endsWith(".jpg") ? "image/jpeg" : "image/png";
		} else {
			JsonObject reply;
			try {
				Endpoint endpoint = routes.get(path);
				if (endpoint == null) {
					status = 404;
					throw new Fail(404, "没有这个接口: " + path);
				}
				reply = endpoint.handle(request(ex));
			} catch (Fail f) {
				reply = envelope(f.code, f.getMessage());
			} catch (RuntimeException e) {
				status = 500;
				reply = envelope(500, "服务器错误: " + e);
			}
			Charset charset = StandardCharsets.UTF_8;
			if (path.equals("/sns/userinfo")) {
				// Like WeChat: UTF-8 bytes under a Latin-1 header; the app re-decodes the nickname.
				type = "application/json; charset=ISO-8859-1";
			}
			out = reply.toString().getBytes(charset);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static Req request(HttpExchange ex) throws IOException {
		Req r = new Req();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					r.params.addProperty(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try (InputStream in = ex.getRequestBody()) {
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
		}
		r.body = body.toByteArray();
		r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
		if (r.contentType != null && r.contentType.contains("json") && r.body.length > 0) {
			JsonObject json = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : json.entrySet()) {
				r.params.add(e.getKey(), e.getValue());
			}
		}
		return r;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private static String encode(String s) {
		try {
			return s == null ? null : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	// Uploaded pictures are served back as they came; any other /img/ name is a small plain picture.
	private byte[] image(String path) throws IOException {
		byte[] uploaded = uploads.get(path);
		if (uploaded != null) {
			return uploaded;
		}
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/* ---------- shared helpers ---------- */

	static JsonObject envelope(int code, String desc) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("desc", desc);
		return o;
	}

	static JsonObject ok() {
		return envelope(1, "成功");
	}

	/** The paging block every list reply carries. */
	static JsonObject page(List<JsonObject> all, Req r) {
		int pageNo = Math.max(1, r.intParam("pageNo", 1));
		int pageSize = Math.max(1, r.intParam("pageSize", 10));
		JsonArray rows = new JsonArray();
		for (int k = (pageNo - 1) * pageSize; k < Math.min(all.size(), pageNo * pageSize); k++) {
			rows.add(all.get(k));
		}
		JsonObject result = new JsonObject();
		result.addProperty("pageNo", pageNo);
		result.addProperty("pageSize", pageSize);
		result.addProperty("totalCount", all.size());
		result.addProperty("autoCount", true);
		result.addProperty("order", "desc");
		result.add("rows", rows);
		return result;
	}

	static JsonObject pick(JsonObject o, String... keys) {
		JsonObject copy = new JsonObject();
		for (String k : keys) {
			if (o.has(k)) {
				copy.add(k, o.get(k).deepCopy());
			}
		}
		return copy;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static int num(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	static double dbl(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private String next(String prefix) {
		return prefix + (++seq);
	}

	private JsonArray arr(String name) {
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}

	/** The entries of a data array whose fields equal the given key/value pairs. */
	private List<JsonObject> where(String name, String... keyValues) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : arr(name)) {
			JsonObject o = e.getAsJsonObject();
			boolean match = true;
			for (int k = 0; k < keyValues.length; k += 2) {
				match &= keyValues[k + 1].equals(str(o, keyValues[k]));
			}
			if (match) {
				found.add(o);
			}
		}
		return found;
	}

	private JsonObject first(String name, String... keyValues) {
		List<JsonObject> found = where(name, keyValues);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The logged-in user the request names by userGuid and ssid. */
	private JsonObject user(Req r) {
		JsonObject u = r.param("userGuid") == null ? null : first("users", "userGuid", r.param("userGuid"));
		if (u == null || !str(u, "ssid").equals(r.param("ssid"))) {
			throw new Fail(1011, "用户不存在或未登录");
		}
		return u;
	}

	private JsonObject product(String guid) {
		JsonObject p = guid == null ? null : first("products", "productGuid", guid);
		if (p == null) {
			throw new Fail(2100, "商品不存在");
		}
		return p;
	}

	// An empty attribute guid means the product's first attribute.
	private static JsonObject attribute(JsonObject product, String guid) {
		for (JsonElement e : product.getAsJsonArray("attributes")) {
			if (guid == null || guid.isEmpty() || guid.equals(str(e.getAsJsonObject(), "attributeGuid"))) {
				return e.getAsJsonObject();
			}
		}
		throw new Fail(2301, "商品规格不存在");
	}

	private static JsonObject productJson(JsonObject p) {
		JsonObject o = pick(p, PRODUCT_FIELDS);
		JsonArray attributes = new JsonArray();
		for (JsonElement e : p.getAsJsonArray("attributes")) {
			attributes.add(pick(e.getAsJsonObject(), ATTRIBUTE_FIELDS));
		}
		o.add("attributes", attributes);
		return o;
	}

	static JsonObject stockMsg(JsonObject product, JsonObject attribute) {
		int stock = num(attribute, "stock");
		JsonObject o = new JsonObject();
		o.addProperty("productGuid", str(product, "productGuid"));
		o.addProperty("attributeGuid", str(attribute, "attributeGuid"));
		o.addProperty("stockStatus", stock <= 0 ? 0 : stock <= 5 ? 1 : 2);
		o.addProperty("productNum", Math.max(0, stock));
		return o;
	}

	// Master members (userLevel 1) pay the discount price.
	static double price(JsonObject user, JsonObject product) {
		return num(user, "userLevel") == 1 ? dbl(product, "discountPrice") : dbl(product, "retailPrice");
	}

	private JsonObject userReply(JsonObject u, int addPoint) {
		JsonObject o = ok();
		o.addProperty("addPoint", addPoint);
		o.add("result", pick(u, USER_FIELDS));
		o.getAsJsonObject("result").add("cart", cart(u).get("result"));
		return o;
	}

	private static JsonObject pointsReply(int addPoint, String message) {
		JsonObject o = ok();
		o.addProperty("addPoint", addPoint);
		o.addProperty("message", message);
		return o;
	}

	/**
	 * Gives the points of a rule ("points" in the data) up to the rule's cap for the key (a key
	 * with today's date caps per day); returns the points given.
	 */
	private int award(JsonObject u, String kind, String key) {
		JsonObject rule = data.getAsJsonObject("points").getAsJsonObject(kind);
		if (!u.has("awards")) {
			u.add("awards", new JsonObject());
		}
		JsonObject awards = u.getAsJsonObject("awards");
		int given = Math.max(0, Math.min(num(rule, "points"), num(rule, "cap") - num(awards, key)));
		awards.addProperty(key, num(awards, key) + given);
		u.addProperty("point", num(u, "point") + given);
		return given;
	}

	// The member grade follows the total the user has paid.
	private int grade(JsonObject u) {
		double paid = 0;
		for (JsonObject o : where("orders", "userGuid", str(u, "userGuid"))) {
			if (num(o, "orderType") == 1) {
				paid += dbl(o, "paymentAmount");
			}
		}
		int grade = Math.max(num(u, "grade"), paid >= 1000 ? 3 : paid >= 300 ? 2 : paid > 0 ? 1 : 0);
		u.addProperty("grade", grade);
		return grade;
	}

	static String today(String kind) {
		return kind + " " + now().substring(0, 10);
	}

	private JsonObject gradeReply(JsonObject u) {
		JsonObject o = ok();
		o.addProperty("grade", grade(u));
		return o;
	}

	/* ---------- 账户 ---------- */

	JsonObject login(Req r) {
		JsonObject u = first("users", "mobileNumber", r.need("mobileNumber"));
		if (u == null || !str(u, "password").equals(r.param("password"))) {
			throw new Fail(1007, "用户名或密码错误");
		}
		return userReply(u, award(u, "login", today("login")));
	}

	private static String openId(JsonObject u, String platform) {
		return u.has("openIds") ? str(u.getAsJsonObject("openIds"), platform) : null;
	}

	JsonObject loginThirdParty(Req r) {
		String platform = r.need("platform"), openId = r.need("openId");
		for (JsonElement e : arr("users")) {
			JsonObject u = e.getAsJsonObject();
			if (openId.equals(openId(u, platform))) {
				return userReply(u, award(u, "login", today("login")));
			}
		}
		throw new Fail(1008, "第三方账号尚未绑定手机号");
	}

	JsonObject requestCaptcha(Req r) {
		String phone = r.need("mobileNumber");
		String code = String.format("%06d", random.nextInt(1000000));
		captchas.put(phone, code);
		System.out.println("[ShopServer] 短信验证码 " + phone + ": " + code);
		return ok();
	}

	JsonObject verifyCaptcha(Req r) {
		String phone = r.need("mobileNumber");
		if (!r.need("code").equals(captchas.get(phone))) {
			throw new Fail(1006, "验证码错误");
		}
		captchas.remove(phone);
		return ok();
	}

	private JsonObject newUser(Req r) {
		JsonObject u = new JsonObject();
		u.addProperty("userGuid", next("u"));
		u.addProperty("ssid", Long.toHexString(random.nextLong()));
		u.addProperty("mobileNumber", r.need("mobileNumber"));
		u.addProperty("buyerNick", r.param("buyerNick") == null ? r.param("mobileNumber") : r.param("buyerNick"));
		u.addProperty("createDate", now());
		u.addProperty("sex", r.param("sex") == null ? "1" : r.param("sex"));
		u.add("birthday", null);
		for (String field : new String[] {"microblogUsername", "wechatUsername", "taobaoAlipayNumber", "taobaoUsername"}) {
			u.addProperty(field, "");
		}
		u.addProperty("icon", r.param("icon") == null ? "" : decode(r.param("icon")));
		u.addProperty("taste", "");
		u.addProperty("province", r.param("province"));
		u.addProperty("city", r.param("city"));
		u.addProperty("point", 0);
		u.addProperty("grade", 0);
		u.addProperty("userLevel", 0);
		u.addProperty("channel", r.param("channel"));
		u.addProperty("invitationCode", next("HG"));
		u.add("openIds", new JsonObject());
		arr("users").add(u);
		return u;
	}

	JsonObject registerUser(Req r) {
		if (first("users", "mobileNumber", r.need("mobileNumber")) != null) {
			throw new Fail(1009, "该手机号已注册");
		}
		JsonObject u = newUser(r);
		u.addProperty("password", r.need("password"));
		return userReply(u, award(u, "register", "register"));
	}

	// Binds the third-party account to the phone's user, or registers that user.
	JsonObject registerThirdPartyUser(Req r) {
		String platform = r.need("platform"), openId = r.need("openId");
		for (JsonElement e : arr("users")) {
			if (openId.equals(openId(e.getAsJsonObject(), platform))) {
				throw new Fail(1010, "该第三方账号已绑定");
			}
		}
		JsonObject u = first("users", "mobileNumber", r.need("mobileNumber"));
		if (u == null) {
			u = newUser(r);
		}
		if (!u.has("openIds")) {
			u.add("openIds", new JsonObject());
		}
		u.getAsJsonObject("openIds").addProperty(platform, openId);
		if (platform.equals("wechat")) {
			u.addProperty("wechatUsername", r.param("buyerNick"));
		} else if (platform.equals("weibo")) {
			u.addProperty("microblogUsername", r.param("buyerNick"));
		}
		return userReply(u, award(u, "register", "register"));
	}

	// Without oldPassword this is the reset after an SMS check.
	JsonObject changePassword(Req r) {
		JsonObject u = first("users", "mobileNumber", r.need("mobileNumber"));
		if (u == null) {
			throw new Fail(1011, "用户不存在");
		}
		if (r.param("oldPassword") != null && !r.param("oldPassword").equals(str(u, "password"))) {
			throw new Fail(1007, "原密码错误");
		}
		u.addProperty("password", r.need("newPassword"));
		return userReply(u, 0);
	}

	// Filling in birthday, icon or region for the first time earns points.
	JsonObject updateUser(Req r) {
		JsonObject u = user(r);
		int addPoint = 0;
		for (String field : new String[] {"buyerNick", "birthday", "sex", "icon", "province", "city"}) {
			if (r.param(field) != null) {
				u.addProperty(field, r.param(field));
				if (field.equals("birthday") || field.equals("icon") || field.equals("province")) {
					addPoint += award(u, "profile", "profile_" + field);
				}
			}
		}
		return pointsReply(addPoint, addPoint > 0 ? "完善资料 +" + addPoint + "松鼠币" : "修改成功");
	}

	JsonObject updateUserTaste(Req r) {
		user(r).addProperty("taste", r.param("taste") == null ? "" : r.param("taste"));
		return ok();
	}

	JsonObject submitFeedback(Req r) {
		JsonObject f = new JsonObject();
		f.addProperty("userGuid", r.param("userGuid"));
		f.addProperty("content", r.need("content"));
		f.addProperty("dateCreated", now());
		arr("feedbacks").add(f);
		return ok();
	}

	// Takes the multipart part named "image" and serves it back under /img/upload/.
	JsonObject uploadImage(Req r) {
		JsonObject u = user(r);
		String type = r.contentType == null ? "" : r.contentType;
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		int part = body.indexOf("name=\"image\"");
		if (type.indexOf("boundary=") < 0 || part < 0) {
			throw new Fail(2002, "没有图片");
		}
		int start = body.indexOf("\r\n\r\n", part) + 4;
		int end = body.indexOf("\r\n" + boundary, start);
		String path = "/img/upload/" + str(u, "userGuid") + "-" + r.param("kind") + "-" + next("") + ".jpg";
		uploads.put(path, body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
		JsonObject o = ok();
		o.addProperty("url", base + path);
		return o;
	}

	// Favourites and addresses changed since lastUpdated ("" = all), deleted ones flagged.
	JsonObject syncFavorites(Req r) {
		JsonObject u = user(r);
		String since = r.param("lastUpdated") == null ? "" : r.param("lastUpdated");
		JsonArray favorites = new JsonArray(), addresses = new JsonArray();
		for (JsonObject f : where("favorites", "userGuid", str(u, "userGuid"))) {
			if (str(f, "lastUpdated").compareTo(since) > 0) {
				favorites.add(pick(f, "productGuid", "lastUpdated", "deleted"));
			}
		}
		for (JsonObject a : where("addresses", "userGuid", str(u, "userGuid"))) {
			if (str(a, "lastUpdated").compareTo(since) > 0) {
				addresses.add(pick(a, ADDRESS_FIELDS));
			}
		}
		JsonObject o = ok();
		o.add("favorites", favorites);
		o.add("addresses", addresses);
		return o;
	}

	JsonObject getInvitationCode(Req r) {
		JsonObject u = user(r);
		JsonObject o = ok();
		o.addProperty("invitationCode", str(u, "invitationCode"));
		o.addProperty("invitationCount", where("users", "invitedBy", str(u, "userGuid")).size());
		return o;
	}

	JsonObject inputInvitationCode(Req r) {
		JsonObject u = user(r);
		JsonObject owner = first("users", "invitationCode", r.need("invitationCode"));
		if (owner == null) {
			throw new Fail(1011, "邀请码不存在");
		}
		if (owner == u) {
			throw new Fail(1015, "不能填写自己的邀请码");
		}
		if (u.has("invitedBy")) {
			throw new Fail(1013, "您已经填写过邀请码");
		}
		if (where("users", "invitedBy", str(owner, "userGuid")).size() >= 3) {
			throw new Fail(1014, "该邀请码已被使用三次");
		}
		u.addProperty("invitedBy", str(owner, "userGuid"));
		award(owner, "invite", "invite_" + str(u, "userGuid"));
		int addPoint = award(u, "invite", "invited");
		return pointsReply(addPoint, "填写邀请码成功 +" + addPoint + "松鼠币");
	}

	// Sharing earns points up to a daily cap; 0 once the cap is reached.
	JsonObject getPoints(Req r) {
		JsonObject u = user(r);
		int addPoint = award(u, "share", today("share"));
		return pointsReply(addPoint, addPoint > 0 ? "分享成功 +" + addPoint + "松鼠币" : "今日分享松鼠币已达上限");
	}

	JsonObject checkAppVersion(Req r) {
		JsonObject o = ok();
		o.add("result", data.getAsJsonObject("appVersion").deepCopy());
		return o;
	}

	JsonObject registerAppCid(Req r) {
		JsonObject c = new JsonObject();
		c.addProperty("clientId", r.need("clientId"));
		c.addProperty("userGuid", r.param("userGuid"));
		arr("pushClients").add(c);
		return ok();
	}

	/* ---------- 第三方资料 (WeChat / Weibo shapes) ---------- */

	private JsonObject thirdParty(String... keyValues) {
		JsonObject t = first("thirdParty", keyValues);
		if (t == null) {
			// A bad code or token comes back in this server's envelope, as code 40029 with a desc.
			// WeChat's API answers with errcode and errmsg fields instead, and Weibo's with error
			// and error_code.
			throw new Fail(40029, "invalid code or token");
		}
		return t;
	}

	JsonObject fetchWeixinAccessToken(Req r) {
		JsonObject t = thirdParty("platform", "wechat", "code", r.need("code"));
		// The token reply carries this server's code and desc next to WeChat's fields, which
		// WeChat's own token reply does not have. Its refresh_token and unionid are built from the
		// seeded token and openid.
		JsonObject o = ok();
		o.addProperty("openid", str(t, "openid"));
		o.addProperty("access_token", str(t, "access_token"));
		o.addProperty("refresh_token", "refresh-" + str(t, "access_token"));
		o.addProperty("expires_in", 7200);
		o.addProperty("scope", "snsapi_userinfo");
		o.addProperty("unionid", "union-" + str(t, "openid"));
		return o;
	}

	JsonObject fetchWeixinUserInfo(Req r) {
		JsonObject t = thirdParty("platform", "wechat", "access_token", r.need("access_token"), "openid", r.need("openid"));
		// Only nickname, headimgurl and sex come back here, plus code and desc. WeChat's userinfo
		// reply also carries openid, province, city, country, privilege and unionid.
		JsonObject o = ok();
		o.addProperty("nickname", str(t, "nickname"));
		o.addProperty("headimgurl", str(t, "headimgurl"));
		o.addProperty("sex", num(t, "sex"));
		return o;
	}

	JsonObject fetchWeiboUser(Req r) {
		JsonObject t = thirdParty("platform", "weibo", "access_token", r.need("access_token"), "openid", r.need("uid"));
		JsonObject o = ok();
		o.addProperty("screen_name", str(t, "nickname"));
		o.addProperty("profile_image_url", str(t, "headimgurl"));
		// Gender is only ever f or m here. Weibo's API also answers n for an unknown gender, and
		// its user object carries many more fields than these three.
		o.addProperty("gender", num(t, "sex") == 0 ? "f" : "m");
		return o;
	}

	/* ---------- 商品 ---------- */

	// sort 1 = most favourited first, 2 = newest first; otherwise the catalogue order.
	JsonObject listProducts(Req r) {
		String category = r.param("category"), channelId = r.param("channelId"), keyword = r.param("keyword");
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : arr("products")) {
			JsonObject p = e.getAsJsonObject();
			boolean match = category == null || category.isEmpty() || p.getAsJsonArray("labels").contains(new JsonPrimitive(category));
			match &= channelId == null || channelId.equals(str(p, "channelId"));
			match &= keyword == null || (str(p, "fullName") + str(p, "shortName") + str(p, "country") + str(p, "keywords")).contains(keyword);
			if (match) {
				found.add(p);
			}
		}
		int sort = r.intParam("sort", 0);
		if (sort == 1) {
			found.sort(Comparator.comparingInt((JsonObject p) -> num(p, "favoritedNumber")).reversed());
		} else if (sort == 2) {
			found.sort(Comparator.comparing((JsonObject p) -> str(p, "onSale")).reversed());
		}
		if (keyword != null && !keyword.isEmpty()) {
			countSearch(keyword);
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject p : found) {
			rows.add(productJson(p));
		}
		JsonObject o = ok();
		o.add("result", page(rows, r));
		return o;
	}

	// 首页: the recommended products go to the odd slots (positionRule), the others fill the rest; the
	// home offers make one page at specialOfferRule, and the offer list runs in the advert strip (trumpet).
	JsonObject listHomeProducts(Req r) {
		JsonArray result = new JsonArray(), five = new JsonArray(), offers = new JsonArray(), trumpet = new JsonArray();
		StringBuilder rule = new StringBuilder();
		for (JsonElement e : arr("products")) {
			JsonObject p = e.getAsJsonObject();
			if (p.getAsJsonArray("labels").contains(new JsonPrimitive("recommend"))) {
				rule.append(five.size() == 0 ? "" : "|").append(2 * five.size() + 1);
				five.add(productJson(p));
			} else {
				result.add(productJson(p));
			}
		}
		for (JsonElement e : arr("specialOffers")) {
			JsonObject offer = e.getAsJsonObject();
			JsonArray places = offer.getAsJsonArray("places");
			if (valid(offer) && places.contains(new JsonPrimitive("2"))) {
				offers.add(offerJson(offer));
			}
			if (valid(offer) && places.contains(new JsonPrimitive("0"))) {
				trumpet.add(offerJson(offer));
			}
		}
		JsonObject o = ok();
		o.add("result", result);
		o.add("fiveProducts", five);
		o.addProperty("positionRule", rule.toString());
		o.add("specialOffer", offers);
		o.addProperty("specialOfferRule", 3);
		o.add("trumpet", trumpet);
		return o;
	}

	JsonObject getProduct(Req r) {
		JsonObject o = ok();
		o.add("result", productJson(product(r.need("productGuid"))));
		return o;
	}

	// Every search counts towards the hot words.
	private void countSearch(String keyword) {
		JsonObject word = first("hotWords", "name", keyword);
		if (word == null) {
			word = new JsonObject();
			word.addProperty("name", keyword);
			arr("hotWords").add(word);
		}
		word.addProperty("count", num(word, "count") + 1);
	}

	JsonObject listChannels(Req r) {
		JsonArray result = new JsonArray();
		for (JsonElement e : arr("channels")) {
			result.add(pick(e.getAsJsonObject(), "id", "name"));
		}
		JsonObject o = ok();
		o.add("result", result);
		return o;
	}

	// The eight most searched words.
	JsonObject listHotWords(Req r) {
		List<JsonObject> words = where("hotWords");
		words.sort(Comparator.comparingInt((JsonObject w) -> num(w, "count")).reversed());
		JsonArray result = new JsonArray();
		for (JsonObject w : words.subList(0, Math.min(8, words.size()))) {
			result.add(pick(w, "name"));
		}
		JsonObject o = ok();
		o.add("result", result);
		return o;
	}

	// The four average scores sit next to the page of comments.
	JsonObject listEvaluations(Req r) {
		JsonObject p = product(r.need("productGuid"));
		List<JsonObject> comments = where("comments", "productGuid", str(p, "productGuid"));
		Collections.reverse(comments);
		double[] sums = new double[4];
		String[] scores = {"score", "deliciousScore", "priceScore", "logisticsScore"};
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : comments) {
			for (int k = 0; k < 4; k++) {
				sums[k] += dbl(c, scores[k]);
			}
			JsonObject u = first("users", "userGuid", str(c, "userGuid"));
			JsonObject row = pick(c, "content", "dateCreated", "imageUrls");
			row.addProperty("buyerNick", u == null ? "匿名" : str(u, "buyerNick"));
			row.addProperty("icon", u == null ? "" : encode(str(u, "icon")));
			String attributeGuid = str(c, "attributeGuid");
			if (attributeGuid != null && !attributeGuid.isEmpty()) {
				row.addProperty("attributeName", str(attribute(p, attributeGuid), "attributeName"));
			}
			rows.add(row);
		}
		JsonObject o = ok();
		o.addProperty("score", comments.isEmpty() ? 0 : round(sums[0] / comments.size()));
		o.addProperty("deliciousScore", comments.isEmpty() ? 0 : round(sums[1] / comments.size()));
		o.addProperty("priceScore", comments.isEmpty() ? 0 : round(sums[2] / comments.size()));
		o.addProperty("logistics", comments.isEmpty() ? 0 : round(sums[3] / comments.size()));
		o.add("result", page(rows, r));
		return o;
	}

	// One stock entry per attribute, in attribute order.
	JsonObject checkStock(Req r) {
		JsonObject p = product(r.need("productGuid"));
		JsonArray stock = new JsonArray();
		for (JsonElement e : p.getAsJsonArray("attributes")) {
			stock.add(stockMsg(p, e.getAsJsonObject()));
		}
		JsonObject o = ok();
		o.add("stockMsg", stock);
		return o;
	}

	JsonObject requestLike(Req r) {
		data.addProperty("likes", num(data, "likes") + 1);
		return ok();
	}

	private boolean valid(JsonObject offer) {
		return str(offer, "endDate").compareTo(now()) > 0;
	}

	private static JsonObject offerJson(JsonObject offer) {
		return pick(offer, OFFER_FIELDS);
	}

	// type 0 = the offer list, 1 = the category banner, 2 = the home pop-up.
	JsonObject listValidSpecialOffers(Req r) {
		JsonArray result = new JsonArray();
		for (JsonElement e : arr("specialOffers")) {
			JsonObject offer = e.getAsJsonObject();
			if (valid(offer) && offer.getAsJsonArray("places").contains(new JsonPrimitive(r.need("type")))) {
				result.add(offerJson(offer));
			}
		}
		JsonObject o = ok();
		o.add("result", result);
		return o;
	}

	/* ---------- 购物车 ---------- */

	JsonObject getCart(Req r) {
		return cart(user(r));
	}

	private JsonObject cart(JsonObject u) {
		JsonArray result = new JsonArray(), stock = new JsonArray();
		for (JsonObject line : where("carts", "userGuid", str(u, "userGuid"))) {
			JsonObject p = product(str(line, "productGuid"));
			JsonObject a = attribute(p, str(line, "attributeGuid"));
			JsonObject cart = new JsonObject();
			cart.addProperty("id", str(line, "id"));
			cart.addProperty("amount", num(line, "amount"));
			cart.add("product", productJson(p));
			cart.add("attribute", pick(a, ATTRIBUTE_FIELDS));
			result.add(cart);
			stock.add(stockMsg(p, a));
		}
		JsonObject o = ok();
		o.add("result", result);
		o.add("stockMsg", stock);
		return o;
	}

	// Adding a product already in the cart raises that line's amount.
	JsonObject addCart(Req r) {
		JsonObject u = user(r);
		JsonObject p = product(r.need("productGuid"));
		JsonObject a = attribute(p, r.param("attributeGuid"));
		int amount = Math.max(1, r.intParam("amount", 1));
		JsonObject line = first("carts", "userGuid", str(u, "userGuid"), "productGuid", str(p, "productGuid"), "attributeGuid", str(a, "attributeGuid"));
		int total = amount + (line == null ? 0 : num(line, "amount"));
		if (total > num(a, "stock") || (num(a, "limitNum") > 0 && total > num(a, "limitNum"))) {
			throw new Fail(2101, num(a, "stock") <= 0 ? "商品已售完" : "库存不足或超过限购数量");
		}
		if (line == null) {
			line = new JsonObject();
			line.addProperty("id", next("c"));
			line.addProperty("userGuid", str(u, "userGuid"));
			line.addProperty("productGuid", str(p, "productGuid"));
			line.addProperty("attributeGuid", str(a, "attributeGuid"));
			arr("carts").add(line);
		}
		line.addProperty("amount", total);
		JsonObject o = ok();
		o.addProperty("cartId", str(line, "id"));
		return o;
	}

	JsonObject deleteCartLine(Req r) {
		JsonObject u = user(r);
		JsonObject line = first("carts", "userGuid", str(u, "userGuid"), "id", r.need("cartId"));
		if (line == null) {
			throw new Fail(2302, "购物车中没有该商品");
		}
		arr("carts").remove(line);
		return ok();
	}

	/* ---------- 收藏 ---------- */

	JsonObject listFavorites(Req r) {
		JsonObject u = user(r);
		List<JsonObject> favorites = where("favorites", "userGuid", str(u, "userGuid"), "deleted", "0");
		favorites.sort(Comparator.comparing((JsonObject f) -> str(f, "lastUpdated")).reversed());
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject f : favorites) {
			rows.add(productJson(product(str(f, "productGuid"))));
		}
		JsonObject o = ok();
		o.add("result", page(rows, r));
		return o;
	}

	JsonObject addFavorite(Req r) {
		JsonObject u = user(r);
		JsonObject p = product(r.need("productGuid"));
		JsonObject f = first("favorites", "userGuid", str(u, "userGuid"), "productGuid", str(p, "productGuid"));
		if (f != null && num(f, "deleted") == 0) {
			throw new Fail(804, "已经收藏过了");
		}
		if (f == null) {
			f = new JsonObject();
			f.addProperty("userGuid", str(u, "userGuid"));
			f.addProperty("productGuid", str(p, "productGuid"));
			arr("favorites").add(f);
		}
		f.addProperty("deleted", 0);
		f.addProperty("lastUpdated", now());
		p.addProperty("favoritedNumber", num(p, "favoritedNumber") + 1);
		return ok();
	}

	JsonObject deleteFavorites(Req r) {
		JsonObject u = user(r);
		for (JsonElement guid : r.arrayParam("productGuids")) {
			JsonObject f = first("favorites", "userGuid", str(u, "userGuid"), "productGuid", guid.getAsString(), "deleted", "0");
			if (f != null) {
				f.addProperty("deleted", 1);
				f.addProperty("lastUpdated", now());
				JsonObject p = product(guid.getAsString());
				p.addProperty("favoritedNumber", Math.max(0, num(p, "favoritedNumber") - 1));
			}
		}
		return ok();
	}

	/* ---------- 收货地址 ---------- */

	JsonObject listAddresses(Req r) {
		JsonObject u = user(r);
		JsonArray result = new JsonArray();
		for (JsonObject a : where("addresses", "userGuid", str(u, "userGuid"), "deleted", "0")) {
			result.add(pick(a, ADDRESS_FIELDS));
		}
		JsonObject o = ok();
		o.add("result", result);
		return o;
	}

	private JsonObject address(JsonObject u, String id) {
		JsonObject a = id == null ? null : first("addresses", "userGuid", str(u, "userGuid"), "id", id, "deleted", "0");
		if (a == null) {
			throw new Fail(2001, "地址不存在");
		}
		return a;
	}

	// A new default address takes the flag from the others.
	private JsonObject saveAddress(JsonObject u, JsonObject a, Req r) {
		for (String field : new String[] {"province", "city", "area", "address", "name", "tel"}) {
			a.addProperty(field, r.need(field));
		}
		int defaultType = r.intParam("defaultType", 0);
		if (defaultType == 1) {
			for (JsonObject other : where("addresses", "userGuid", str(u, "userGuid"), "defaultType", "1")) {
				other.addProperty("defaultType", 0);
				other.addProperty("lastUpdated", now());
			}
		}
		a.addProperty("defaultType", defaultType);
		a.addProperty("lastUpdated", now());
		JsonObject o = ok();
		o.addProperty("addressId", str(a, "id"));
		return o;
	}

	JsonObject addAddress(Req r) {
		JsonObject u = user(r);
		JsonObject a = new JsonObject();
		a.addProperty("id", next("a"));
		a.addProperty("userGuid", str(u, "userGuid"));
		a.addProperty("deleted", 0);
		JsonObject reply = saveAddress(u, a, r);
		arr("addresses").add(a);
		return reply;
	}

	JsonObject updateAddress(Req r) {
		JsonObject u = user(r);
		return saveAddress(u, address(u, r.need("id")), r);
	}

	JsonObject deleteAddress(Req r) {
		JsonObject u = user(r);
		JsonObject a = address(u, r.need("id"));
		a.addProperty("deleted", 1);
		a.addProperty("lastUpdated", now());
		return ok();
	}

	/* ---------- 活动、运费、订单 ---------- */

	// Postage by province, free from a goods total up.
	private double postage(String province, double goods) {
		JsonObject rule = data.getAsJsonObject("postage");
		if (goods >= dbl(rule, "freeOver")) {
			return 0;
		}
		for (Map.Entry<String, JsonElement> remote : rule.getAsJsonObject("remote").entrySet()) {
			if (province != null && province.startsWith(remote.getKey())) {
				return remote.getValue().getAsDouble();
			}
		}
		return dbl(rule, "fee");
	}

	// The best valid offer of a type (1 cut, 2 gift, 3 share) that a goods total reaches.
	private JsonObject bestOffer(int type, double goods) {
		JsonObject best = null;
		for (JsonElement e : arr("specialOffers")) {
			JsonObject offer = e.getAsJsonObject();
			if (num(offer, "specialOfferType") == type && valid(offer) && goods >= dbl(offer, "minAmount")
					&& (best == null || dbl(offer, "minAmount") > dbl(best, "minAmount"))) {
				best = offer;
			}
		}
		return best;
	}

	private JsonObject discountJson(JsonObject owned, JsonObject template) {
		JsonObject o = pick(template, DISCOUNT_FIELDS);
		o.addProperty("id", owned == null ? "" : str(owned, "id"));
		return o;
	}

	// The user's unused, unexpired coupons.
	private List<JsonObject> ownedDiscounts(JsonObject u, String used) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject owned : where("userDiscounts", "userGuid", str(u, "userGuid"), "used", used)) {
			JsonObject template = first("discounts", "discountGuid", str(owned, "discountGuid"));
			if (used.equals("true") || str(template, "endDate").compareTo(now()) > 0) {
				found.add(discountJson(owned, template));
			}
		}
		return found;
	}

	JsonObject matchSpecialOffers(Req r) {
		JsonObject u = user(r);
		JsonObject attributes = r.objectParam("productAttributes"), amounts = r.objectParam("productAmounts");
		double goods = 0;
		JsonArray stock = new JsonArray();
		for (Map.Entry<String, JsonElement> e : amounts.entrySet()) {
			JsonObject p = product(e.getKey());
			JsonObject a = attribute(p, str(attributes, e.getKey()));
			goods += price(u, p) * Integer.parseInt(e.getValue().getAsString());
			stock.add(stockMsg(p, a));
		}
		goods = round(goods);
		JsonArray offers = new JsonArray(), rewards = new JsonArray(), discounts = new JsonArray();
		for (int type = 1; type <= 3; type++) {
			JsonObject offer = bestOffer(type, goods);
			if (offer != null) {
				offers.add(offerJson(offer));
				if (type == 2) {
					JsonObject p = product(str(offer, "rewardProductGuid"));
					JsonObject a = attribute(p, str(offer, "rewardAttributeGuid"));
					JsonObject reward = new JsonObject();
					reward.addProperty("offerName", str(offer, "name"));
					reward.addProperty("offerNum", num(offer, "rewardNum"));
					reward.add("product", productJson(p));
					reward.add("attribute", pick(a, ATTRIBUTE_FIELDS));
					reward.add("rewardStockMsg", stockMsg(p, a));
					rewards.add(reward);
				}
			}
		}
		for (JsonObject d : ownedDiscounts(u, "false")) {
			if (dbl(d, "minAmount") <= goods) {
				discounts.add(d);
			}
		}
		JsonObject result = new JsonObject();
		result.add("specialOffer", offers);
		result.addProperty("postage", postage(r.param("province"), goods));
		JsonObject o = ok();
		o.add("result", result);
		o.add("stockMsg", stock);
		o.add("discounts", discounts);
		o.add("offerReward", rewards);
		o.addProperty("offerTime", now());
		return o;
	}

	/**
	 * Makes an order from order lines (productGuid, attributeGuid, num, isReward), the address
	 * (addressId, or the fields), the coupon ids (discountIds), remark, sessionId, shared and the
	 * cart line ids (cartIds) it empties. The total is the goods at the user's price, less the
	 * best cut offer, the share offer (when shared) and the coupon, plus postage, at least 0.
	 */
	JsonObject createOrder(Req r) {
		JsonObject u = user(r);
		String sessionId = r.param("sessionId");
		if (sessionId != null && first("orders", "sessionId", sessionId) != null) {
			throw new Fail(2400, "订单已提交");
		}
		JsonObject address;
		if (r.param("addressId") != null) {
			address = address(u, r.param("addressId"));
		} else {
			address = new JsonObject();
			for (String field : new String[] {"province", "city", "area", "address", "name", "tel"}) {
				address.addProperty(field, r.need(field));
			}
		}
		JsonArray lines = new JsonArray();
		double goods = 0;
		for (JsonElement e : r.arrayParam("orderLines")) {
			JsonObject in = e.getAsJsonObject();
			JsonObject p = product(str(in, "productGuid"));
			JsonObject a = attribute(p, str(in, "attributeGuid"));
			int n = in.has("num") ? num(in, "num") : num(in, "amount");
			boolean reward = in.has("isReward") && in.get("isReward").getAsBoolean();
			if (n > num(a, "stock")) {
				if (reward) {
					continue;
				}
				throw new Fail(2101, str(p, "shortName") + " 库存不足");
			}
			JsonObject line = new JsonObject();
			line.addProperty("productGuid", str(p, "productGuid"));
			line.addProperty("attributeGuid", str(a, "attributeGuid"));
			line.addProperty("num", n);
			line.addProperty("paymentPrice", reward ? 0 : price(u, p));
			line.addProperty("isReward", reward);
			lines.add(line);
			goods += reward ? 0 : price(u, p) * n;
		}
		if (lines.size() == 0) {
			throw new Fail(2302, "没有要购买的商品");
		}
		goods = round(goods);
		double discount = 0;
		JsonObject cut = bestOffer(1, goods), share = bestOffer(3, goods);
		discount += cut == null ? 0 : dbl(cut, "discountFee");
		discount += share != null && "true".equals(r.param("shared")) ? dbl(share, "discountFee") : 0;
		JsonObject coupon = null;
		if (r.arrayParam("discountIds").size() > 0) {
			coupon = first("userDiscounts", "userGuid", str(u, "userGuid"), "id", r.arrayParam("discountIds").get(0).getAsString(), "used", "false");
			JsonObject template = coupon == null ? null : first("discounts", "discountGuid", str(coupon, "discountGuid"));
			if (template == null || dbl(template, "minAmount") > goods || str(template, "endDate").compareTo(now()) <= 0) {
				throw new Fail(2500, "优惠券不可用");
			}
			discount += dbl(template, "discountFee");
			coupon.addProperty("used", "true");
		}
		double postage = postage(str(address, "province"), goods);
		for (JsonElement e : lines) {
			JsonObject line = e.getAsJsonObject();
			JsonObject a = attribute(product(str(line, "productGuid")), str(line, "attributeGuid"));
			a.addProperty("stock", num(a, "stock") - num(line, "num"));
			JsonObject cartLine = first("carts", "userGuid", str(u, "userGuid"), "productGuid", str(line, "productGuid"), "attributeGuid", str(line, "attributeGuid"));
			if (cartLine != null && !line.get("isReward").getAsBoolean()) {
				boolean listed = r.arrayParam("cartIds").size() == 0;
				for (JsonElement id : r.arrayParam("cartIds")) {
					listed |= id.getAsString().equals(str(cartLine, "id"));
				}
				if (listed) {
					arr("carts").remove(cartLine);
				}
			}
		}
		String time = now();
		JsonObject order = new JsonObject();
		order.addProperty("orderGuid", next("o"));
		order.addProperty("orderNo", time.replaceAll("[^0-9]", "") + (++seq));
		order.addProperty("userGuid", str(u, "userGuid"));
		order.addProperty("sessionId", sessionId);
		order.add("orderLines", lines);
		order.addProperty("goodsTotal", goods);
		order.addProperty("discountAmount", round(discount));
		order.addProperty("postage", postage);
		order.addProperty("paymentAmount", Math.max(0, round(goods - discount + postage)));
		order.addProperty("orderType", 0);
		order.addProperty("packageStatus", 0);
		order.addProperty("evalStatus", 0);
		order.addProperty("refundType", 0);
		order.addProperty("deleted", 0);
		order.addProperty("name", str(address, "name"));
		order.addProperty("mobilePhone", str(address, "tel"));
		for (String field : new String[] {"province", "city", "area", "address"}) {
			order.addProperty(field, str(address, field));
		}
		order.addProperty("remark", r.param("remark"));
		order.addProperty("couponId", coupon == null ? null : str(coupon, "id"));
		order.addProperty("dateCreated", time);
		order.addProperty("paymentTime", "");
		order.addProperty("deliveryTime", "");
		order.addProperty("logisticsNO", "");
		order.addProperty("logisticsCompany", "");
		arr("orders").add(order);
		JsonObject o = ok();
		o.addProperty("orderGuid", str(order, "orderGuid"));
		o.addProperty("orderNo", str(order, "orderNo"));
		return o;
	}

	private JsonObject orderJson(JsonObject order) {
		JsonObject o = pick(order, ORDER_FIELDS);
		JsonArray lines = new JsonArray();
		for (JsonElement e : order.getAsJsonArray("orderLines")) {
			JsonObject line = e.getAsJsonObject();
			JsonObject p = product(str(line, "productGuid"));
			JsonObject out = pick(line, "num", "paymentPrice");
			out.add("product", productJson(p));
			out.add("attribute", pick(attribute(p, str(line, "attributeGuid")), ATTRIBUTE_FIELDS));
			lines.add(out);
		}
		o.add("orderLines", lines);
		return o;
	}

	private JsonObject order(JsonObject u, String key, String value) {
		JsonObject order = value == null ? null : first("orders", "userGuid", str(u, "userGuid"), key, value, "deleted", "0");
		if (order == null) {
			throw new Fail(2401, "订单不存在");
		}
		return order;
	}

	// orderStatus 1 unpaid, 2 awaiting shipment, 3 awaiting receipt, 4 awaiting review, else all.
	JsonObject listOrders(Req r) {
		JsonObject u = user(r);
		int status = r.intParam("orderStatus", 0);
		List<JsonObject> rows = new ArrayList<>();
		List<JsonObject> orders = where("orders", "userGuid", str(u, "userGuid"), "deleted", "0");
		orders.sort(Comparator.comparing((JsonObject o) -> str(o, "dateCreated")).reversed());
		for (JsonObject order : orders) {
			int type = num(order, "orderType"), pack = num(order, "packageStatus");
			boolean match = status == 1 ? type == 0
					: status == 2 ? type == 1 && pack == 0
					: status == 3 ? type == 1 && pack == 1
					: status == 4 ? type == 1 && pack == 2 && num(order, "evalStatus") == 0
					: true;
			if (match) {
				rows.add(orderJson(order));
			}
		}
		JsonObject o = ok();
		o.add("result", page(rows, r));
		return o;
	}

	JsonObject queryOrder(Req r) {
		JsonObject o = ok();
		o.add("result", orderJson(order(user(r), "orderGuid", r.need("orderGuid"))));
		return o;
	}

	// An unpaid order can be cancelled; its stock and coupon come back.
	JsonObject cancelOrder(Req r) {
		JsonObject u = user(r);
		JsonObject order = order(u, "orderGuid", r.need("orderGuid"));
		if (num(order, "orderType") != 0) {
			throw new Fail(2400, "订单已支付或已取消，不能取消");
		}
		order.addProperty("orderType", 2);
		for (JsonElement e : order.getAsJsonArray("orderLines")) {
			JsonObject line = e.getAsJsonObject();
			JsonObject a = attribute(product(str(line, "productGuid")), str(line, "attributeGuid"));
			a.addProperty("stock", num(a, "stock") + num(line, "num"));
		}
		if (str(order, "couponId") != null) {
			first("userDiscounts", "id", str(order, "couponId")).addProperty("used", "false");
		}
		return ok();
	}

	JsonObject deleteOrder(Req r) {
		order(user(r), "orderGuid", r.need("orderGuid")).addProperty("deleted", 1);
		return ok();
	}

	// A shipped order is received: a point per yuan paid, plus the receipt bonus.
	JsonObject confirmReceipt(Req r) {
		JsonObject u = user(r);
		JsonObject order = order(u, "orderGuid", r.need("orderGuid"));
		if (num(order, "packageStatus") != 1) {
			throw new Fail(2402, "订单尚未发货或已收货");
		}
		order.addProperty("packageStatus", 2);
		int amountPoint = (int) dbl(order, "paymentAmount");
		u.addProperty("point", num(u, "point") + amountPoint);
		JsonObject o = ok();
		o.addProperty("shoppingPoint", award(u, "receipt", "receipt_" + str(order, "orderGuid")));
		o.addProperty("amountPoint", amountPoint);
		return o;
	}

	// The carrier's steps for the order's waybill, and the shop's own log from the order's times.
	JsonObject getExpress(Req r) {
		JsonObject order = order(user(r), "orderNo", r.need("orderNo"));
		JsonObject result = new JsonObject();
		JsonObject express = data.getAsJsonObject("express").getAsJsonObject(str(order, "logisticsNO"));
		if (express != null) {
			result.add("items", express.get("items").deepCopy());
			result.addProperty("logisticsNo", str(order, "logisticsNO"));
			result.addProperty("expressCompany", str(express, "expressCompany"));
			result.addProperty("expressCode", str(express, "expressCode"));
		}
		JsonArray log = new JsonArray();
		String[][] steps = {{"dateCreated", "订单已提交"}, {"paymentTime", "订单已支付"}, {"deliveryTime", "商品已出库"}};
		for (String[] step : steps) {
			if (str(order, step[0]) != null && !str(order, step[0]).isEmpty()) {
				JsonObject entry = new JsonObject();
				entry.addProperty("erpLog", step[1]);
				entry.addProperty("erpDatetime", str(order, step[0]));
				log.add(entry);
			}
		}
		JsonObject o = ok();
		o.add("result", result);
		o.add("ERPMessage", log);
		return o;
	}

	// Records the payment of an order; an order paid before answers 2806.
	JsonObject createPayment(Req r) {
		JsonObject u = user(r);
		JsonObject order = order(u, "orderNo", r.need("orderNo"));
		if (num(order, "orderType") == 1) {
			throw new Fail(2806, "订单已支付");
		}
		if (num(order, "orderType") == 2) {
			throw new Fail(2400, "订单已取消");
		}
		order.addProperty("orderType", 1);
		order.addProperty("paymentTime", now());
		order.addProperty("payRemark", r.param("payRemark"));
		order.addProperty("paidAmount", r.param("amount"));
		return gradeReply(u);
	}

	/* ---------- 退款 ---------- */

	JsonObject applyRefund(Req r) {
		JsonObject u = user(r);
		JsonObject order = order(u, "orderGuid", r.need("orderGuid"));
		if (num(order, "orderType") != 1) {
			throw new Fail(2403, "订单未支付，不能退款");
		}
		if (num(order, "refundType") != 0) {
			throw new Fail(804, "已经申请过退款");
		}
		double money = Double.parseDouble(r.need("refundMoney"));
		if (money <= 0 || money > dbl(order, "paymentAmount")) {
			throw new Fail(2404, "退款金额不正确");
		}
		JsonObject refund = new JsonObject();
		refund.addProperty("refundType", r.intParam("refundType", 0));
		refund.addProperty("refundMoney", money);
		refund.addProperty("refundReason", r.need("refundReason"));
		refund.addProperty("content", r.param("content") == null ? "" : r.param("content"));
		refund.addProperty("imageUrls", r.param("imageUrls"));
		refund.addProperty("dateCreated", now());
		order.add("refund", refund);
		order.addProperty("refundType", 1);
		return gradeReply(u);
	}

	JsonObject findRefund(Req r) {
		JsonObject order = order(user(r), "orderGuid", r.need("orderGuid"));
		if (!order.has("refund")) {
			throw new Fail(2405, "没有退款申请");
		}
		JsonObject o = ok();
		o.add("result", pick(order.getAsJsonObject("refund"), "refundType", "refundMoney", "refundReason", "content", "dateCreated"));
		return o;
	}

	// Only a refund still under review can be revoked.
	JsonObject revokeRefund(Req r) {
		JsonObject u = user(r);
		JsonObject order = order(u, "orderGuid", r.need("orderGuid"));
		if (num(order, "refundType") != 1) {
			throw new Fail(2405, "没有可撤销的退款申请");
		}
		order.remove("refund");
		order.addProperty("refundType", 0);
		return gradeReply(u);
	}

	/* ---------- 评价 ---------- */

	JsonObject submitEvaluation(Req r) {
		JsonObject u = user(r);
		JsonObject order = order(u, "orderGuid", r.need("orderGuid"));
		if (num(order, "evalStatus") == 1) {
			throw new Fail(804, "订单已评价");
		}
		for (JsonElement e : r.arrayParam("comments")) {
			JsonObject c = pick(e.getAsJsonObject(), "productGuid", "attributeGuid", "content", "imageUrls", "score",
					"deliciousScore", "priceScore", "logisticsScore");
			product(str(c, "productGuid"));
			c.addProperty("userGuid", str(u, "userGuid"));
			c.addProperty("dateCreated", now());
			arr("comments").add(c);
		}
		order.addProperty("evalStatus", 1);
		int addPoint = award(u, "comment", today("comment"));
		return pointsReply(addPoint, addPoint > 0 ? "评价成功 +" + addPoint + "松鼠币" : "评价成功");
	}

	/* ---------- 优惠券 ---------- */

	// used "false" = coupons still to use, "true" = coupons used.
	JsonObject listUserDiscounts(Req r) {
		JsonArray result = new JsonArray();
		for (JsonObject d : ownedDiscounts(user(r), r.param("used") == null ? "false" : r.param("used"))) {
			result.add(d);
		}
		JsonObject o = ok();
		o.add("result", result);
		return o;
	}

	// Coupons the user can still exchange points for.
	JsonObject listUnownedDiscounts(Req r) {
		JsonObject u = user(r);
		JsonArray result = new JsonArray();
		for (JsonElement e : arr("discounts")) {
			JsonObject template = e.getAsJsonObject();
			if (str(template, "endDate").compareTo(now()) > 0
					&& first("userDiscounts", "userGuid", str(u, "userGuid"), "discountGuid", str(template, "discountGuid")) == null) {
				result.add(discountJson(null, template));
			}
		}
		JsonObject o = ok();
		o.add("result", result);
		return o;
	}

	JsonObject exchangeDiscount(Req r) {
		JsonObject u = user(r);
		JsonObject template = first("discounts", "discountGuid", r.need("discountGuid"));
		if (template == null || str(template, "endDate").compareTo(now()) <= 0) {
			throw new Fail(2500, "优惠券不存在或已过期");
		}
		if (first("userDiscounts", "userGuid", str(u, "userGuid"), "discountGuid", str(template, "discountGuid")) != null) {
			throw new Fail(804, "已经领取过该优惠券");
		}
		if (num(u, "point") < num(template, "point")) {
			throw new Fail(2501, "松鼠币不足");
		}
		u.addProperty("point", num(u, "point") - num(template, "point"));
		JsonObject owned = new JsonObject();
		owned.addProperty("id", next("d"));
		owned.addProperty("userGuid", str(u, "userGuid"));
		owned.addProperty("discountGuid", str(template, "discountGuid"));
		owned.addProperty("used", "false");
		arr("userDiscounts").add(owned);
		return ok();
	}
}
