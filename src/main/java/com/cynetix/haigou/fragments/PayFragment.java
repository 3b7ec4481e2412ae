/*
 * Shows the checkout screen for one order: the total, a two-row choice between Alipay and WeChat
 * Pay, and a pay button. The order number, amount and cart list come from the fragment arguments.
 * PaymentManager and ServiceApi both report back through the single PaymentHandler built in
 * onCreate. A successful Alipay result, or a resume while WXPayEntryActivity.payState is 0,
 * triggers createPayment with the same order number, remark and amount. The grade result of case
 * 67077 then updates the logged-in user and replaces this page with OrderFragment.
 */
package com.cynetix.haigou.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.alipay.PayResult;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.Cart;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.payment.PaymentManager;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.view.SZSSToast;
import com.cynetix.haigou.wxapi.WXPayEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付页面
 */
public class PayFragment extends Fragment {
	public static final String TAG = PayFragment.class.getSimpleName();
	private Button payButton;
	private TextView totalView;
	private ListView payTypeList;
	private String orderGuid;
	double paymentAmount;
	private ArrayList<Cart> cartList;
	/**
	 * Index of the chosen payment row, where 0 is the Alipay row and any other position is the
	 * WeChat row. The adapter reads it on every bind to decide which radio button is checked.
	 */
	int selectedPayType = 0;
	private PaymentHandler paymentHandler;
	PaymentManager paymentHelper;
	/**
	 * Always sent as the remark argument of createPayment. Nothing in this class assigns it
	 * another value.
	 */
	String payRemark = "";
	String orderNo;

	/**
	 * The arguments bundle must be present, or getArguments() returns null and this throws. A
	 * missing "paymentAmount" reads as 0.0. The handler is created here on the main thread, so its
	 * messages are handled on the UI thread. The handler must exist before PaymentManager, which
	 * receives it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderGuid = getArguments().getString("orderGuid");
		paymentAmount = getArguments().getDouble("paymentAmount");
		orderNo = getArguments().getString("orderNo");
		cartList = getArguments().getParcelableArrayList("cartList");

		paymentHandler = new PaymentHandler();
		paymentHelper = new PaymentManager(getActivity(), paymentHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_pay, container, false);
		payButton = (Button) root.findViewById(R.id.fragment_pay_BN);
		totalView = (TextView) root.findViewById(R.id.fragment_pay_total_TV);
		payTypeList = (ListView) root
				.findViewById(R.id.fragment_pay_type_LV);
		// The adapter is built with savedInstanceState only so it can obtain a LayoutInflater
		// through getLayoutInflater.
		payTypeList.setAdapter(new PayTypeAdapter(savedInstanceState));
		payButton.setOnClickListener(new PayButtonClickListener(this));
		totalView.setText(CommonUtils.formatNumber(paymentAmount, getActivity()));
		return root;
	}
	
	/**
	 * 返回订单标题
	 * @return 订单标题
	 */
	final String getOrderTitle(){
		// Appends orderNo to a fixed prefix. A null orderNo yields the text "null" after the
		// prefix.
		StringBuilder builder = new StringBuilder();
		builder.append("示例商城订单-").append(orderNo);
		return builder.toString();
	}
	
	/**
	 * 返回产品名称
	 * @return 产品描述
	 */
	final String getProductDescription(){
		// Builds "name*amount " for each cart line, then trims the final space. For example, carts
		// (A, 2) and (B, 1) give "A*2 B*1 ", which trims to "A*2 B*1". A null or empty list gives
		// "".
		StringBuilder builder = new StringBuilder();
		if(cartList!=null){
			for(Cart cart: cartList){
				builder.append(cart.getProduct().getFullName());
				builder.append("*"+cart.getAmount()+" ");
			}
		}
		return builder.toString().trim();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 // The tag is stored in a static field on MainActivity before the menu is invalidated. The
		 // grade handler later uses this field as the back-stack name.
		 MainActivity.currentFragmentTag = TAG;
		 this.getActivity().invalidateOptionsMenu();
		 MainActivity.getInstance().showTitle("收银台");
		 MainActivity.getInstance().setToolbarButtonListener(null);
		 MainActivity.getInstance().showRightText("");
		 MainActivity.getInstance().hideRightViews();
		 MainActivity.getInstance().resetToolbarForSubpage();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onPageStart(TAG);
		
		// Setting payState to 1 before the request means later resumes do not send a second
		// createPayment for the same WeChat payment.
		if (WXPayEntryActivity.payState == 0) {
			WXPayEntryActivity.payState = 1;

			// BigDecimal.valueOf goes through Double.toString, so 12.5 becomes "12.5" and 0.1
			// becomes "0.1". The exact binary expansion that new BigDecimal(0.1) would give is
			// avoided.
			String amount = BigDecimal.valueOf(paymentAmount).toString();
			ServiceApi.getInstance().createPayment(
					PayFragment.this.getActivity(),
					paymentHandler, TAG, orderNo, payRemark, amount);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Drops the view references when the view is destroyed, so a fragment kept on the back stack
	 * does not hold the old view tree.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(payButton!=null){
			payButton = null;
		}
		if(totalView!=null){
			totalView=null;
		}
		if(payTypeList!=null){
			payTypeList = null;
		}
	}

	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private class ViewHolder {
		ImageView icon;
		TextView nameView;
		RadioButton selectBox;
	}

	/**
	 * Backs a fixed two-row list whose rows carry no data objects. getView picks each row's label
	 * and icon from its position alone.
	 */
	class PayTypeAdapter extends BaseAdapter {
		final PayFragment fragment = PayFragment.this;
		private LayoutInflater inflater;

		public PayTypeAdapter(Bundle savedInstanceState) {
			inflater = getLayoutInflater(savedInstanceState);
		}

		@Override
		public int getCount() {
			return 2;
		}

		/**
		 * Returns null and id 0 because no item objects exist. The row content depends only on
		 * position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A recycled row already holds its ViewHolder in its tag. Only a fresh row is inflated
			// and has its children looked up.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.list_item_pay_type, parent, false);
				vh.icon = (ImageView) convertView
						.findViewById(R.id.list_item_pay_type_IV);
				vh.nameView = (TextView) convertView
						.findViewById(R.id.list_item_pay_type_name_TV);
				vh.selectBox = (RadioButton) convertView
						.findViewById(R.id.list_item_pay_type_select_RB);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Position 0 is always the Alipay row, and every other position shows WeChat. The icon
			// bitmap is decoded again from resources on each bind.
			if(position==0){
				vh.nameView.setText("支付宝支付");
				Bitmap bitmap = BitmapFactory.decodeResource(
						PayFragment.this.getActivity().getResources(),
						R.mipmap.alipay);
				vh.icon.setImageBitmap(bitmap);
			}else{
				vh.nameView.setText("微信支付");
				Bitmap bitmap = BitmapFactory.decodeResource(
						PayFragment.this.getActivity().getResources(),
						R.mipmap.wechat);
				vh.icon.setImageBitmap(bitmap);
				
			}
			

			// The checked state is set on every bind, because a recycled row still carries the
			// state of the row it last showed.
			if (position == PayFragment.this.selectedPayType) {
				vh.selectBox.setChecked(true);
			} else {
				vh.selectBox.setChecked(false);
			}

			// New listeners are attached on each bind so they carry the current position rather
			// than that of a recycled row. The row and its radio button both use the same
			// selection logic.
			convertView.setOnClickListener(new PayMethodSelectListener(this,position));
			vh.selectBox.setOnClickListener(new PayMethodSelectListener(this,position));
			return convertView;
		}
	}
	private class PaymentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment has left its activity. Skipping them then
			// avoids calls on a null getActivity().
			if (PayFragment.this.isAdded()) {
				switch (msg.what) {
				case 70657: // 支付宝支付结果
					// For this case msg.obj must be the String result handed to PayResult. Only
					// "9000" leads on to createPayment. "8000" and every other status show a toast
					// and stop there.
					PayResult payResult = new PayResult((String) msg.obj);
					String resultStatus = payResult.getResultStatus();
					// resultStatus 为“9000”表示支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						SZSSToast.makeText(PayFragment.this.getActivity(), "支付成功",
								Toast.LENGTH_SHORT).show();
						String amount = BigDecimal.valueOf(paymentAmount).toString();
						ServiceApi.getInstance().createPayment(
								PayFragment.this.getActivity(),
								paymentHandler, TAG, orderNo, payRemark, amount);
					} else {
						// “8000”表示支付结果确认中
						if (TextUtils.equals(resultStatus, "8000")) {
							SZSSToast.makeText(PayFragment.this.getActivity(), "支付结果确认中",
									Toast.LENGTH_SHORT).show();

						} else {
							// 其他值表示支付失败
							SZSSToast.makeText(PayFragment.this.getActivity(), "支付失败",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 70658: // 微信统一下单结果
					// A null obj is read as a missing WeChat client. Otherwise obj is the XML
					// reply, which is parsed into a key/value map.
					if (msg.obj == null) {
						SZSSToast.makeText(PayFragment.this.getActivity(), "主人，请先安装微信客户端", Toast.LENGTH_SHORT).show();
					} else {
						Map<String, String> resultunifiedorder = CommonUtils.parseXmlToMap((String) msg.obj);
						// Only a result_code of exactly "SUCCESS" passes prepay_id on to
						// payByWechatApp. Any other reply, including a map without result_code,
						// shows err_code_des instead.
						if ("SUCCESS".equals(resultunifiedorder.get("result_code"))) {
							String prepayId = resultunifiedorder.get("prepay_id");
							paymentHelper.payByWechatApp(prepayId);
						} else { // 如果是返回错误提示
							String errorRemark = resultunifiedorder.get("err_code_des");
							SZSSToast.makeText(PayFragment.this.getActivity(), errorRemark, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 15658734: // 系统错误
					SZSSToast.makeText(PayFragment.this.getActivity(), msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				case 67077: // 会员等级结果
					// The parsed map must hold Integer values under "code", and under "grade" when
					// code is 1. A missing value would throw NullPointerException when it is
					// unboxed to int.
					Map<String, Object> result = JsonResponseParser.parseGrade((JSONObject) msg.obj);
					int gradeCode = (int) result.get("code");
					String gradeDesc = (String) result.get("desc");
					// Code 1 updates the stored user's grade and then opens OrderFragment. Code
					// 2806 opens OrderFragment without touching the grade. commitAllowingStateLoss
					// lets the switch go ahead even if the activity state is already saved when
					// the reply arrives.
					if(gradeCode==1){
						int grade = (int) result.get("grade");
						//修改当前用户的等级
						if(User.getLoginUser()!=null){
							User.getLoginUser().setGrade(grade);
						}
						//跳转页面
						PayFragment.this.getActivity()
								.getSupportFragmentManager().beginTransaction()
								.replace(R.id.fragment_content, new OrderFragment())
								.addToBackStack(MainActivity.currentFragmentTag).commitAllowingStateLoss();
					}else if(gradeCode==2806){
						//跳转页面
						PayFragment.this.getActivity()
								.getSupportFragmentManager().beginTransaction()
								.replace(R.id.fragment_content, new OrderFragment())
								.addToBackStack(MainActivity.currentFragmentTag).commitAllowingStateLoss();
					}else{
						// Any other code leaves this page open and shows the server's description
						// for longer.
						SZSSToast.makeText(PayFragment.this.getActivity(), gradeDesc,
								Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
