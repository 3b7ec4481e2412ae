/*
 * Hosts two tabs, coupons and invites, above a child-fragment container. The "position" argument
 * sets the starting tab: onCreateView styles the tabs for it and onActivityCreated places the
 * matching child. A tab click restyles both tabs and swaps the child without a back-stack entry.
 * The fragment also sets up the main toolbar for a subpage titled "福利" and records Umeng page
 * timing.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.umeng.analytics.MobclickAgent;

public class WelfareFragment extends Fragment {
    public static final String TAG = WelfareFragment.class.getSimpleName();

    private TextView inviteTab, couponTab;

    /**
     * Starting tab index from the arguments: 0 is coupons and 1 is invites. Any other value styles
     * no tab and loads no child.
     */
    private int position;

    public static WelfareFragment newInstance(int position) {
        WelfareFragment fragment = new WelfareFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_welfare, container, false);

        inviteTab = (TextView) v.findViewById(R.id.fragment_welfare_invite_TV);
        couponTab = (TextView) v.findViewById(R.id.fragment_welfare_coupon_TV);

        // Each tab holds one fragment instance created here, and repeated clicks reuse it. The
        // index passed matches updateTabStyle: 1 for invite, 0 for coupon.
        inviteTab.setOnClickListener(new TabClickListener(new InviteFragment(), 1));
        couponTab.setOnClickListener(new TabClickListener(CouponFragment.newInstance(0), 0));

        // Styles the tabs before any child exists; the child itself is placed in
        // onActivityCreated.
        updateTabStyle(position);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Marks this page as current and sets up the shared toolbar: title "福利", no button
        // listener, empty right text, and no right-side views.
        MainActivity.currentFragmentTag = TAG;
        getActivity().invalidateOptionsMenu();
        MainActivity.getInstance().showTitle("福利");
        MainActivity.getInstance().setToolbarButtonListener(null);
        MainActivity.getInstance().showRightText("");
        MainActivity.getInstance().hideRightViews();
        MainActivity.getInstance().resetToolbarForSubpage();

        // The child fragment manager keeps the tab content inside this fragment. With no
        // back-stack entry, Back leaves the whole page instead of stepping through tabs.
        if (position == 0) {
            // The initial coupon child is a separate CouponFragment instance from the one the
            // coupon tab's listener holds.
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_welfare_content, CouponFragment.newInstance(0)).commit();
        } else if (position == 1) {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_welfare_content, new InviteFragment()).commit();
        }
    }

    private class TabClickListener implements View.OnClickListener {
        private Fragment fragment;
        private int tabIndex;

        public TabClickListener (Fragment fragment, int tabIndex) {
            this.fragment = fragment;
            this.tabIndex = tabIndex;
        }

        public void onClick(View v) {
            // Restyles the tabs before the swap, so the highlight matches the child about to be
            // shown.
            updateTabStyle(tabIndex);
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_welfare_content, fragment).commit();
        }
    }

    /**
     * The selected tab gets a base_normal background with black text; the other gets a no_color
     * background with base_normal text. Indexes other than 0 and 1 change nothing.
     */
    private void updateTabStyle(int tabIndex) {
        if (tabIndex == 0) {
            couponTab.setBackgroundColor(getResources().getColor(R.color.base_normal));
            couponTab.setTextColor(getResources().getColor(R.color.black));
            inviteTab.setBackgroundColor(getResources().getColor(R.color.no_color));
            inviteTab.setTextColor(getResources().getColor(R.color.base_normal));
        }
        else if (tabIndex == 1) {
            inviteTab.setBackgroundColor(getResources().getColor(R.color.base_normal));
            inviteTab.setTextColor(getResources().getColor(R.color.black));
            couponTab.setBackgroundColor(getResources().getColor(R.color.no_color));
            couponTab.setTextColor(getResources().getColor(R.color.base_normal));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause under the same TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        // Only the tab references are dropped; the child fragments stay with the child fragment
        // manager.
        super.onDestroyView();

        if (inviteTab != null) {
            inviteTab = null;
        }

        if (couponTab != null) {
            couponTab = null;
        }
    }
}
