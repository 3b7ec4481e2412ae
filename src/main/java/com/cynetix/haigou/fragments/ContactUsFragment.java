/*
 * Contact page. It inflates its layout, hooks click listeners to the WeChat, dial and feedback
 * rows, and sets up the host toolbar as a subpage once the activity exists. View references are
 * cleared in onDestroyView. Analytics page timing is paired across onResume and onPause.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 描    述：联系我们
 */
public class ContactUsFragment extends Fragment {

	public static final String TAG = ContactUsFragment.class.getSimpleName();

	private RelativeLayout wechatLayout;
	private RelativeLayout szssDialLayout;
	TextView szssNumberText;
	private RelativeLayout opinionBackLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_setting_contact_us, container, false);
		wechatLayout = (RelativeLayout) view.findViewById(R.id.fragment_setting_contact_us_dial_weixin_RL);
		szssDialLayout = (RelativeLayout) view.findViewById(R.id.fragment_setting_contact_us_dial_szss_RL);
		szssNumberText = (TextView) view.findViewById(R.id.fragment_setting_contact_us_dial_szss_number_TV);
		opinionBackLayout = (RelativeLayout) view.findViewById(R.id.fragment_contact_us_opinion_back_RL);

		// Each listener is given this fragment as its constructor argument.
		wechatLayout.setOnClickListener(new WechatOpenListener(this));
		wechatLayout.setOnClickListener(new ContactUsWechatClickListener(this));
		szssDialLayout.setOnClickListener(new SzssDialListener(this));
		opinionBackLayout.setOnClickListener(new OpinionBackClickListener(this));

		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The toolbar setup runs in this order: record the current fragment tag, rebuild the
		// options menu, set the title, clear the toolbar button listener, then empty and hide the
		// right-side controls before the subpage reset.
		MainActivity.currentFragmentTag = TAG;
		getActivity().invalidateOptionsMenu();
		MainActivity.getInstance().showTitle("\u8054\u7cfb\u677e\u9f20\u5ba2\u670d");
		MainActivity.getInstance().setToolbarButtonListener(null);
		//移除右侧的全部控件
		MainActivity.getInstance().showRightText("");
		MainActivity.getInstance().hideRightViews();
		//统一重置toolbar背景及返回键
		MainActivity.getInstance().resetToolbarForSubpage();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each row's children are removed before its reference is dropped, so the fragment keeps
		// none of the old view tree after the view is destroyed.
		if (wechatLayout != null) {
			wechatLayout.removeAllViews();
			wechatLayout = null;
		}
		if (szssDialLayout != null) {
			szssDialLayout.removeAllViews();
			szssDialLayout = null;
		}
		if (szssNumberText != null) {
			szssNumberText = null;
		}
		if (opinionBackLayout != null) {
			opinionBackLayout.removeAllViews();
			opinionBackLayout = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing starts here and ends in onPause.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

}
