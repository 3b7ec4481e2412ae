/*
 * Shows a static about-us page: onCreateView only inflates a layout, and onActivityCreated sets
 * this page's tag, title and subpage toolbar on the shared MainActivity. onResume and onPause
 * bracket each visible period with Umeng page-start and page-end events, both under the same TAG.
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

public class AboutUsFragment extends Fragment {
	public static final String TAG = AboutUsFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_about_us,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The tag is recorded before invalidateOptionsMenu, so the activity's menu rebuild runs
		// after this page is marked current.
		MainActivity.currentFragmentTag = TAG;
		this.getActivity().invalidateOptionsMenu();
		MainActivity.getInstance().showTitle("关于我们");
		MainActivity.getInstance().setToolbarButtonListener(null);
		MainActivity.getInstance().showRightText("");
		MainActivity.getInstance().hideRightViews();
		MainActivity.getInstance().resetToolbarForSubpage();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
