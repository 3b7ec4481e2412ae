/*
 * Static helpers for money and date text, whole-day arithmetic, MD5 hashing, payment request
 * strings, flat XML parsing and small UI tasks; the class has no fields and each call builds its
 * own formatters and lists. Both payment builders gather fields in a fixed order, sign the joined
 * text, then append the signature. buildAlipayOrder signs with RsaSigner, while buildWechatPrepay
 * signs through signWechatParams (an uppercased Crypto.digestHex) and serialises with toWechatXml.
 * parseXmlToMap reads such a flat reply back into a map.
 */
package com.cynetix.haigou.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Xml;
import android.widget.EditText;

import com.cynetix.haigou.R;
import com.cynetix.haigou.entity.User;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

public class CommonUtils {

	/**
	 * 格式化金额
	 * 
	 * @param balance
	 * 
	 * @param context
	 * @return
	 */
	public static String formatYen(double balance, Context context) {
		// A null context leaves the result empty; otherwise the currency symbol resource precedes
		// two decimals, e.g. 12.3 gives the symbol then 12.30.
		String balanceStr = "";
		if (context != null) {
			balanceStr = context.getResources().getString(R.string.yen) + String.format("%.2f", balance);
		}
		return balanceStr;
	}
	
	
	/**
	 * Format double to Number
	 * 
	 * @param value
	 * @param context
	 * @return
	 */
	public static String formatNumber(double value, Context context) {
		return String.format("%.2f", value);
	}

	/**
	 * 日期规格化
	 * @param dateTime
	 * @return
	 */
	public static String normalizeDateTime(String dateTime) {
		String dateFormat = "yyyy-MM-dd HH:mm:ss";

		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Date date = null;
		String resultStr = null;
		try {
			// Lenient parsing accepts unpadded or out-of-range fields and ignores trailing text,
			// and format returns them zero-padded and rolled over; unparseable input is returned
			// unchanged.
			date = formatter.parse(dateTime);
		} catch (ParseException e) {
			return dateTime;
		}
		resultStr = formatter.format(date);

		return resultStr;
	}

	public static String currentDateTime() {
		String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat formatter = new SimpleDateFormat(dateTimeFormat);
		Date date = new Date();
		return formatter.format(date);
	}
	
	public static String currentDate(){
		String dateFormat = "yyyy-MM-dd";
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Date date = new Date(System.currentTimeMillis());
		
		return formatter.format(date);
	}

	/**
	 * 生成订单交易号
	 * 
	 * @return
	 */
	public static String generateTradeNo() {
		// Epoch seconds are appended to the logged-in user's guid before hashing, so one user's
		// calls within the same second give the same number.
		String restr = "" + System.currentTimeMillis() / 1000;
		return md5(User.getLoginUser().getUserGuid() + restr);
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, or null when the encoding
	 * step throws.
	 */
	public static String md5(String origin) {
		String result = null;

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		try {
			byte[] b = md.digest(origin.getBytes("UTF-8"));
			Hex hex = new Hex();
			byte[] hexBytes = hex.encode(b);
			result = new String(hexBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * create the signed order info. 创建订单信息
	 * 
	 * @param outTradeNo
	 *            订单号
	 * @param subject
	 *            标题
	 * @param body
	 *            商品描述
	 * @param price
	 *            金额
	 */
	public static String buildAlipayOrder(String outTradeNo, String subject, String body, String price) {
		// Fields become key="value" pairs joined by '&' in this fixed order; the signature covers
		// exactly this text, so reordering or requoting changes it.
		String orderInfo = "";
		// signer account
		orderInfo += "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

		orderInfo += "";

		// order No
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";

		// order title
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// order description
		orderInfo += "&body=" + "\"" + body + "\"";

		// order amount
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// notification URL
		orderInfo += "&notify_url=" + "\"" + "https://pay.example/paynotify/notify_url.jsp" + "\"";

		// service type
		orderInfo += "&service=" + "\"mobile.securitypay.pay\"";

		// payment type
		orderInfo += "&payment_type=" + "\"1\"";

		// input charset
		orderInfo += "&_input_charset=" + "\"utf-8\"";

		// the time period before payment closed
		orderInfo += "&it_b_pay=" + "\"30m\"";

		orderInfo += "&return_url=" + "\"m.alipay.com\"";

		// 商户私钥（PKCS8，Base64）来自设置 haigou.alipay.key
		String sign = RsaSigner.signWithPrivateKey(orderInfo, System.getProperty("haigou.alipay.key", ""));
		try {
			// URL-encoding turns the Base64 characters '+', '/' and '=' into percent escapes so
			// they survive inside the quoted parameter string.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
	}
	
	public static String buildWechatPrepay(String outTradeNo, String body, String ip, double fee) {
		String xml = "";
		try {
			String nonce = CommonUtils.randomNonce();
			
			// signWechatParams joins pairs in list order, so the order of these additions is part
			// of the signed text.
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("appid", ""));
			params.add(new BasicNameValuePair("body", body));
			params.add(new BasicNameValuePair("", ""));
			params.add(new BasicNameValuePair("nonce_str", nonce));
			params.add(new BasicNameValuePair("notify_url", "https://pay.example/paynotify/pay/wechat"));
			params.add(new BasicNameValuePair("out_trade_no", outTradeNo));
			params.add(new BasicNameValuePair("spbill_create_ip", ""));
			// The fee scaled by 100 through MathUtils.multiply2 is cut to an integer by
			// toBigInteger, so a fraction is dropped, not rounded: 1250.7 becomes 1250.
			params.add(new BasicNameValuePair("total_fee", BigDecimal.valueOf(MathUtils.multiply2(fee, 100d)).toBigInteger().toString()));
			params.add(new BasicNameValuePair("trade_type", "APP"));
			
			String sign = signWechatParams(params);
			params.add(new BasicNameValuePair("sign", sign));
			
			xml = toWechatXml(params);
			byte[] bytes = xml.toString().getBytes();
			// Bytes from the platform charset, UTF-8 on Android, are reread as ISO8859-1 so each
			// byte becomes one char; an ISO8859-1 writer then sends the original bytes back out.
			xml = new String(bytes, "ISO8859-1");
			
		} catch (Exception e) {
		}
		// Exceptions are swallowed; one thrown before serialising leaves xml at its initial value.
		return xml;
	}
	
	/**
	 * Joins each pair as name=value& in list order, adds the key= segment, and returns the MD5 hex
	 * uppercased to 32 characters of 0-9 and A-F.
	 */
	private static String signWechatParams(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("");
		
		String stringA = sb.toString();
		String basString = Crypto.digestHex(stringA.getBytes());
		return basString.toUpperCase();
	}
	
	/**
	 * Wraps each pair as <name>value</name> inside one xml root in list order; values are copied
	 * unescaped, so a '<' or '&' in one alters the markup.
	 */
	private static String toWechatXml(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<xml>");
		for (int i = 0; i < params.size(); i++) {
			sb.append("<" + params.get(i).getName() + ">");
			sb.append(params.get(i).getValue());
			sb.append("</" + params.get(i).getName() + ">");
		}
		sb.append("</xml>");
		
		return sb.toString();
	}
	
	/**
	 * 32 random bytes are reduced to their MD5 hex, giving a 32-character lowercase nonce.
	 */
	public static String randomNonce() {
		byte[] seed = new byte[32];
		new SecureRandom().nextBytes(seed);
		
		return Crypto.digestHex(seed);
	}
	
	public static Map<String, String> parseXmlToMap(String xmlString) {
		try {
			Map<String, String> xml = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			StringReader reader = new StringReader(xmlString);
			parser.setInput(reader);
			
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// The xml root is skipped and each other start tag is read with nextText,
					// which advances to its end tag; a nested child makes nextText throw, and a
					// repeated name keeps the last value.
					if (!"xml".equals(nodeName)) {
						xml.put(nodeName, parser.nextText());
					}
					break;
				}
				eventType = parser.next();
			}
			
			return xml;
		} catch (Exception e) {
		}
		
		return null;
	}
	
	/**
	 * Signs these six client-side fields in this order with the same join-and-digest rule as the
	 * prepay request.
	 */
	public static String buildAppPaySign(String prepayId, String timestamp, String nonce) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", ""));
		params.add(new BasicNameValuePair("noncestr", nonce));
		params.add(new BasicNameValuePair("package", "Sign=WXPay"));
		params.add(new BasicNameValuePair("partnerid", ""));
		params.add(new BasicNameValuePair("prepayid", prepayId));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		
		return signParams(params);
	}
	
	private static String signParams(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("");
		
		String stringA = sb.toString();
		String basString = Crypto.digestHex(stringA.getBytes());
		return basString.toUpperCase();
	}

	/**
	 * A string of form yyyy-mm-dd hh:mm:ss
	 * */
	public static int daysSince(String timeStr) {
		int result = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			Date date = sdf.parse(timeStr);
			// daysBetween(now, date) is negative for past times, so after the increment below
			// yesterday gives 0, today 1 and tomorrow 2; an unparseable string also gives 1.
			result = daysBetween(new Date(), date);
		} catch (ParseException e) {
		}

		// 当天也计入天数
		result++;
		return result;
	}

	/**
	 * 计算两个时间相差的天数.
	 * 
	 * @param from
	 * @param to
	 * @return
	 * @throws ParseException
	 */
	public static int daysBetween(Date from, Date to) throws ParseException {
		// Formatting and reparsing as yyyy-MM-dd truncates both dates to local midnight, so 23:00
		// one day to 01:00 the next counts as 1; the count is negative when to precedes from.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date start = sdf.parse(sdf.format(from));
		Date end = sdf.parse(sdf.format(to));
		Calendar date = Calendar.getInstance();
		date.setTime(start);
		long fromTime = date.getTimeInMillis();
		date.setTime(end);
		// The long difference is narrowed through text, so a count outside int range throws
		// NumberFormatException.
		return Integer.parseInt(String.valueOf((date.getTimeInMillis() - fromTime) / (1000 * 60 * 60 * 24)));
	}

	public static long currentTimeSeconds() {
		return (System.currentTimeMillis() / 1000);
	}

	/**
	 * A null type yields the bare millisecond digits instead of the text null.
	 */
	public static String appendTimestamp(String type) {
		if (type == null) {
			return String.valueOf(System.currentTimeMillis());
		} else {
			return type + System.currentTimeMillis();
		}
	}
	
	/**
	 * 标记所给文本中的prefix部分颜色
	 * @param context
	 * @param prefix
	 * @param content
	 * @return
	 */
	public static SpannableStringBuilder buildColoredText(Context context,String prefix,String content){
		SpannableStringBuilder style = new SpannableStringBuilder(prefix+content);

		// Only characters 0 to prefix.length() take the base_normal colour, and
		// EXCLUSIVE_EXCLUSIVE leaves text inserted at either edge uncoloured; an empty prefix adds
		// no span.
		if(prefix.length() > 0){
			style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_normal)), 0,
				prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return style;
	}

	/**
	 * 读取数量输入框中的整数。位数超过int时，输入框改为最大的int，光标移到末尾，并返回该值
	 */
	public static int parseQuantity(EditText edit, CharSequence text) {
		try {
			return Integer.parseInt(text.toString());
		} catch (NumberFormatException e) {
			edit.setText(String.valueOf(Integer.MAX_VALUE));
			Selection.setSelection(edit.getText(), edit.getText().length());
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * 获取当前版本名
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context){
		PackageManager manager = context.getPackageManager();
		String vername = "";
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			vername = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return vername;
	}
}
