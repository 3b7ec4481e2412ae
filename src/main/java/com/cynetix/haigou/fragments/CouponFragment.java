/*
 * Tabbed coupon page. A ViewPager with CouponPagerAdapter builds one CouponListFragment per entry
 * in titles, using the matching status value, and a LinearTabView is bound to the pager.
 * newInstance stores a page type in the arguments; only type 1 makes this fragment configure the
 * host toolbar. Each resume returns the pager to its first tab.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.view.LinearTabView;
import com.umeng.analytics.MobclickAgent;

/**
 * 描    述：优惠券——分页
 */
public class CouponFragment extends Fragment {

	public static final String TAG = CouponFragment.class.getSimpleName();

	/**
	 * The type goes into the arguments so it survives fragment recreation. onCreate reads it back
	 * with a default of 0, which leaves the toolbar untouched.
	 */
	public static CouponFragment newInstance(int couponPageType) {
		CouponFragment fragment = new CouponFragment();
		Bundle args = new Bundle();
		args.putInt("couponPageType", couponPageType);
		fragment.setArguments(args);
		return fragment;
	}

	private int pageType;// 为1时由本页设置标题栏
	/**
	 * The length of titles sets the page count, and its order must match statuses in the adapter.
	 */
	private final String[] titles = new String[] { "\u5df2\u9886\u53d6", "\u672a\u9886\u53d6" };
	ViewPager viewPager;
	private LinearTabView tabView;
	private CouponPagerAdapter pagerAdapter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageType = getArguments().getInt("couponPageType", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_coupon, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.fragment_coupon_VP);
		tabView = (LinearTabView) view.findViewById(R.id.fragment_coupon_tab);
		// A child fragment manager keeps the list pages tied to this fragment's lifecycle rather
		// than the activity's.
		pagerAdapter = new CouponPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		// The tab view is bound only after the pager has its adapter.
		tabView.setViewPager(viewPager);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// For any page type other than 1, the embedding screen keeps control of the title and
		// toolbar.
		if (pageType == 1) {
			MainActivity.currentFragmentTag = TAG;
			MainActivity.getInstance().showTitle("\u4f18\u60e0\u5238");
			MainActivity.getInstance().setToolbarButtonListener(null);
			//移除右侧的全部控件
			MainActivity.getInstance().showRightText("");
			MainActivity.getInstance().hideRightViews();
			//统一重置toolbar背景及返回键
			MainActivity.getInstance().resetToolbarForSubpage();
		}
		// The listener is attached here, after onCreateView has created tabView.
		tabView.setOnPageChangeListener(new CouponPageChangeListener(this));

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		if (viewPager != null) {
			// Every resume selects the first tab. For example, returning from another page shows
			// the first list again even if the second was open.
			viewPager.setCurrentItem(0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (tabView != null) {
			tabView.removeAllViews();
			tabView = null;
		}
		if (pagerAdapter != null) {
			pagerAdapter = null;
		}

	}

	/**
	 * Position i creates a list fragment for statuses[i]. Position 0 gets 1048833 and position 1
	 * gets 1048834, matching the comment on the list fragment's status field.
	 */
	class CouponPagerAdapter extends FragmentPagerAdapter {
		// 与titles一一对应的优惠券状态
		private int[] statuses = new int[] { 1048833, 1048834 };

		public CouponPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when the page's fragment is not already held by
			// the manager, so a new list fragment is not built on every swipe.
			return CouponListFragment.newInstance(statuses[position]);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
