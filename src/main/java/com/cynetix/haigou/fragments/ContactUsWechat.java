/*
 * A static page that only inflates a fixed layout and sets up the host toolbar as a subpage.
 * Analytics page timing is paired across onResume and onPause.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 描    述：联系微信客服
 */
public class ContactUsWechat extends Fragment {

	public static final String TAG = ContactUsWechat.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_contact_us_with_wechat, container, false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This follows the same order as the other subpages: record the current tag, rebuild the
		// menu, set the title, clear the button listener, hide the right-side views, reset the
		// toolbar.
		MainActivity.currentFragmentTag = TAG;
		getActivity().invalidateOptionsMenu();
		MainActivity.getInstance().showTitle("\u8054\u7cfb\u5fae\u4fe1\u5ba2\u670d");
		MainActivity.getInstance().setToolbarButtonListener(null);
		//移除右侧的全部控件
		MainActivity.getInstance().showRightText("");
		MainActivity.getInstance().hideRightViews();
		//统一重置toolbar背景及返回键
		MainActivity.getInstance().resetToolbarForSubpage();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(TAG);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

}
