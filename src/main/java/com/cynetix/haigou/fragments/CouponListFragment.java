/*
 * Shows the coupons for one status taken from the arguments. In selection mode (1048835) the list
 * comes from the "discountList" argument. Otherwise it starts empty and is filled by ServiceApi
 * requests, whose JSON replies reach CouponHandler. The handler refills the shared discounts list
 * in place and switches between the empty layout and the ListView. CouponAdapter reads that same
 * list, so a reply that arrives after the view is destroyed still updates the data shown on
 * rebuild. A claim reply deducts points and removes selectedDiscount, so that field must be set
 * before the claim request goes out.
 */
package com.cynetix.haigou.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.Discount;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.view.SZSSToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描    述：优惠券——列表
 */
public class CouponListFragment extends Fragment {

	public static final String TAG = CouponListFragment.class.getSimpleName();

	/**
	 * The status is stored in the arguments so onCreate can read it back after recreation.
	 */
	public static CouponListFragment newInstance(int status) {
		CouponListFragment fragment = new CouponListFragment();
		Bundle args = new Bundle();
		args.putInt("couponStatus", status);
		fragment.setArguments(args);
		return fragment;
	}

	// 1048833：已领取，1048834：未领取，1048835：选择优惠券
	int status = 1048833;
	CouponHandler handler;// 请求结果回调handler
	private List<Discount> discounts;
	private ListView listView;
	private CouponAdapter listAdapter;
	private RelativeLayout emptyLayout;
	// 选中领取的优惠券
	Discount selectedDiscount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getInt returns 0 when the key is missing, which matches none of the status
		// branches below.
		status = getArguments().getInt("couponStatus");
		if (status == 1048835) {
			// Selection mode uses the caller's list and never requests one; onResume and refresh
			// skip it.
			discounts = getArguments().getParcelableArrayList("discountList");
		} else {
			discounts = new ArrayList<>();
		}
		// One handler per fragment instance, so replies survive view recreation.
		handler = new CouponHandler();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_coupon_list, container, false);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.fragment_coupon_list_null_RL);
		// The empty layout is hidden up front for the received status, or whenever data is already
		// present. For 1048834 with no data, it stays visible until a reply fills the list.
		if(status == 1048833 || discounts.size() != 0){
			emptyLayout.setVisibility(View.GONE);
		}
		listView = (ListView) view.findViewById(R.id.fragment_coupon_list_LV);
		// The adapter takes its inflater from the saved state passed in here.
		listAdapter = new CouponAdapter(savedInstanceState);
		listView.setAdapter(listAdapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only selection mode sets a title; the tab pages leave the toolbar to the parent.
		if (status == 1048835) {
			MainActivity.getInstance().showTitle("\u9009\u62e9\u4f18\u60e0\u5238");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 只有已领取列表在恢复时刷新
		if (status == 1048833) {
			// Only the received list reloads on every resume. The unreceived list loads only
			// through refresh.
			ServiceApi.getInstance().listUserDiscounts(getActivity(), handler, TAG, "false");
		}
	}

	/**
	 * Picks the request by status and does nothing in selection mode or before onCreate has
	 * created handler.
	 */
	public void refresh() {
		if (handler != null) {
			if(status == 1048833){
				ServiceApi.getInstance().listUserDiscounts(getActivity(), handler, TAG, "false");
			}else if(status == 1048834){
				ServiceApi.getInstance().listUnownedDiscounts(getActivity(), handler, TAG);
			}
		}
	}

	class CouponHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Replies for a detached fragment are dropped, since getActivity() and getResources()
			// would fail.
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			// 优惠券列表结果
			case 67329:
				// The parsed map must carry an Integer "code", a String "desc" and, on success, a
				// List<Discount> under "discountList".
				Map<String, Object> map = JsonResponseParser.parseDiscountList((JSONObject) msg.obj);
				int resultCode = (Integer) map.get("code");
				String desc = (String) map.get("desc");
				if (resultCode == 1) {
					// 不直接赋值，而是先清空再更新数据
					discounts.clear();
					discounts.addAll((List<Discount>) map.get("discountList"));
					// 页面已销毁（如在回退栈中）时只更新数据，重建时由 discounts 显示
					if (listView == null) {
						break;
					}
					// For example, a reply with 0 coupons shows the empty layout and hides the
					// list; 3 coupons do the reverse.
					if(discounts.size() != 0){
						emptyLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}else{
						emptyLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					listAdapter.notifyDataSetChanged();
				} else {
					SZSSToast.makeText(getActivity(), desc,
							Toast.LENGTH_LONG).show();
				}
				break;
			case 15658734:
				// The error payload's text is shown directly.
				SZSSToast.makeText(getActivity(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			// 优惠券列表结果
			case 67330:
				// Handled the same way as 67329: refill in place, then toggle the empty view.
				Map<String, Object> map2 = JsonResponseParser.parseDiscountList((JSONObject) msg.obj);
				int resultCode2 = (Integer) map2.get("code");
				String desc2 = (String) map2.get("desc");
				if (resultCode2 == 1) {
					// 不直接赋值，而是先清空再更新数据
					discounts.clear();
					discounts.addAll((List<Discount>) map2.get("discountList"));
					// 页面已销毁（如在回退栈中）时只更新数据，重建时由 discounts 显示
					if (listView == null) {
						break;
					}
					if(discounts.size() != 0){
						emptyLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}else{
						emptyLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					listAdapter.notifyDataSetChanged();
				} else {
					SZSSToast.makeText(getActivity(), desc2, Toast.LENGTH_LONG).show();
				}
				break;
			case 67331:
				// A base response carries only "code" and "desc".
				Map<String, Object> map3 = JsonResponseParser.parseBaseResponse((JSONObject) msg.obj);
				int resultCode3 = (Integer) map3.get("code");
				String desc3 = (String) map3.get("desc");
				if (resultCode3 == 1) {
					// 优惠券领取成功——在当前页面中删除选中的这一条，并将积分减掉
					if(User.getLoginUser() != null){
						// Points are deducted only on the local user object. For example, 100
						// points minus a coupon costing 30 leaves 70.
						int userPoint = User.getLoginUser().getPoint() - selectedDiscount.getPoint();
						User.getLoginUser().setPoint(userPoint);
					}
					// Removal uses Discount.equals. If the adapter is already gone, the data is
					// updated without a redraw.
					discounts.remove(selectedDiscount);
					if (listAdapter == null) {
						break;
					}
					listAdapter.notifyDataSetChanged();
				} else {
					SZSSToast.makeText(getActivity(), desc3, Toast.LENGTH_LONG).show();
				}
				break;
			// 优惠券列表结果
			case 67332:
				// Handled the same way as the other list replies.
				Map<String, Object> map4 = JsonResponseParser.parseDiscountList((JSONObject) msg.obj);
				int resultCode4 = (Integer) map4.get("code");
				String desc4 = (String) map4.get("desc");
				if (resultCode4 == 1) {
					// 不直接赋值，而是先清空再更新数据
					discounts.clear();
					discounts.addAll((List<Discount>) map4.get("discountList"));
					// 页面已销毁（如在回退栈中）时只更新数据，重建时由 discounts 显示
					if (listView == null) {
						break;
					}
					if(discounts.size() != 0){
						emptyLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}else{
						emptyLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					listAdapter.notifyDataSetChanged();
				} else {
					SZSSToast.makeText(getActivity(), desc4, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	}

	class CouponAdapter extends BaseAdapter {

		final CouponListFragment couponListFragment = CouponListFragment.this;
		private LayoutInflater inflater;

		public CouponAdapter(Bundle savedInstanceState) {
			// The inflater comes from the fragment, using the saved state handed to the
			// constructor.
			inflater = getLayoutInflater(savedInstanceState);
		}

		@Override
		public int getCount() {
			// Returns 0 when there is no list, so the ListView shows no rows instead of failing.
			return discounts != null ? discounts.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getDiscount(position);
		}

		public Discount getDiscount(int position) {
			return discounts != null ? discounts.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflation and view lookups happen once per row view; recycled rows get their holder
			// back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_coupon, parent, false);
				holder = new ViewHolder();
				holder.content = (LinearLayout) convertView.findViewById(R.id.list_item_coupon_content_LL);
				holder.valueText = (TextView) convertView.findViewById(R.id.list_item_coupon_value_TV);
				holder.startTimeText = (TextView) convertView.findViewById(R.id.list_item_coupon_start_time_TV);
				holder.endTimeText = (TextView) convertView.findViewById(R.id.list_item_coupon_end_time_TV);
				holder.stateLayout = (LinearLayout) convertView.findViewById(R.id.list_item_coupon_state_TV);
				holder.stateImage = (ImageView) convertView.findViewById(R.id.list_item_coupon_state_IV);
				holder.limitText = (TextView) convertView.findViewById(R.id.list_item_coupon_limit_TV);
				holder.costPointText = (TextView) convertView.findViewById(R.id.list_item_coupon_cost_point_TV);
				holder.useTimeText = (TextView) convertView.findViewById(R.id.list_item_coupon_use_time_TV);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TextPaint tp = holder.valueText.getPaint();
			TextPaint tp2 = holder.useTimeText.getPaint();
			tp.setFakeBoldText(true);
			tp2.setFakeBoldText(true);
			Discount coupon = getDiscount(position);
			// The state image depends only on status. Received and selection modes share one
			// image, and unreceived uses another.
			if(status == 1048833 || status == 1048835){
				holder.stateImage.setImageDrawable(getResources().getDrawable(R.mipmap.list_item_coupon_bg_use_now));
			}else if(status == 1048834){
				holder.stateImage.setImageDrawable(getResources().getDrawable(R.mipmap.list_item_coupon_bg_get_now));
			}
			
			// A minimum amount of 0 shows the no-limit text, centred on the orange background.
			// Otherwise the amount is cast to int before it goes into the text, so 99.5 shows as
			// 99, on the red background.
			if(coupon.getMinAmount() == 0){
				holder.limitText.setText("\u65e0\u9650\u5236");
				holder.limitText.setGravity(Gravity.CENTER_HORIZONTAL);
				// setBackground exists only from Jelly Bean onward; older devices use
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					holder.content.setBackgroundDrawable(getResources().getDrawable(R.mipmap.list_item_coupon_bg_orange));
				} else {
					holder.content.setBackground(getResources().getDrawable(R.mipmap.list_item_coupon_bg_orange));
				}
			}else{
				holder.limitText.setText("\u6ee1"+(int)coupon.getMinAmount()+"\u4f7f\u7528");
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					holder.content.setBackgroundDrawable(getResources().getDrawable(R.mipmap.list_item_coupon_bg_red));
				} else {
					holder.content.setBackground(getResources().getDrawable(R.mipmap.list_item_coupon_bg_red));
				}
			}
			
			holder.valueText.setText(CommonUtils.formatNumber(coupon.getDiscountFee(), getActivity()));
			// A cost of 0 points gets the free text. Otherwise the count is inserted into the
			// message, for example 20.
			if(coupon.getPoint() == 0){
				holder.costPointText.setText("\u514d\u8d39\u9886\u53d6");
			}else{
				holder.costPointText.setText("\u6d88\u8017"+coupon.getPoint()+"\u677e\u9f20\u5e01");
			}
			holder.startTimeText.setText(coupon.getBeginDate());
			holder.endTimeText.setText(coupon.getEndDate());
			// A new listener is attached on every bind, so a recycled row always acts on the
			// coupon it currently shows.
			holder.stateLayout.setOnClickListener(new DiscountClickListener(this, coupon));
			return convertView;
		}
	}

	/**
	 * Holds one row's views so getView can skip repeated findViewById calls.
	 */
	private class ViewHolder {
		LinearLayout content;
		TextView valueText;
		TextView startTimeText;
		TextView endTimeText;
		LinearLayout stateLayout;
		ImageView stateImage;
		TextView limitText;
		TextView costPointText;
		TextView useTimeText;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The list and adapter are cleared, and the handler checks for null before touching them.
		// The discounts data itself is kept for when the view is rebuilt.
		if (listView != null) {
			listView = null;
		}
		if (listAdapter != null) {
			listAdapter = null;
		}
		if(emptyLayout != null){
			emptyLayout.removeAllViews();
			emptyLayout = null;
		}

	}

}
