/*
 * Holds the "my orders" screen: a ViewPager of OrderListFragment pages linked to a LinearTabView.
 * Each page is built with the SortOrder.sortOrder value at its position and titled from tabTitles
 * at the same index. onResume always returns the pager to the first page.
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

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.constants.SortOrder;
import com.cynetix.haigou.view.LinearTabView;
import com.umeng.analytics.MobclickAgent;

/**
 * 订单
 *
 */
public class OrderFragment extends StatedFragment {
    /**
     * Set as MainActivity.currentFragmentTag and used as the analytics page name.
     */
    public static final String TAG = OrderFragment.class.getSimpleName();

    ViewPager viewPager;
    private LinearTabView tabView;
    OrderPagerAdapter pagerAdapter;

    /**
     * Indexed by page position alongside SortOrder.sortOrder, so it needs at least that many
     * entries or getPageTitle throws.
     */
    private String[] tabTitles = new String[]{"全部订单","待付款", "待收货", "待发货","待评价"};


    public OrderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        pagerAdapter = new OrderPagerAdapter(getChildFragmentManager());

        viewPager = (ViewPager) view.findViewById(R.id.fragment_order_VP);
        tabView = (LinearTabView) view.findViewById(R.id.fragment_order_tab);


        viewPager.setAdapter(pagerAdapter);
        tabView.setViewPager(viewPager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.currentFragmentTag = TAG;
        getActivity().invalidateOptionsMenu();

        MainActivity.getInstance().showTitle("我的订单");
        MainActivity.getInstance().setToolbarButtonListener(null);
        MainActivity.getInstance().showRightText("");
        MainActivity.getInstance().hideRightViews();
        MainActivity.getInstance().resetToolbarForSubpage();

        // The listener is set on the tab view, which is already linked to the pager in
        // onCreateView.
        tabView.setOnPageChangeListener(new OrderPageChangeListener(this));
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); // 统计页面
        // Each resume jumps back to the first tab, even after returning from a detail screen.
        if(viewPager!=null){
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Clears the tab view's children and drops the references; onCreateView builds new ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(viewPager!=null){
            viewPager = null;
        }
        if(tabView!=null){
            tabView.removeAllViews();
            tabView = null;
        }
        if(pagerAdapter!=null){
            pagerAdapter = null;
        }
    }

    class OrderPagerAdapter extends FragmentPagerAdapter {
        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {

            // Called only when no page exists yet for this position; FragmentPagerAdapter keeps
            // created pages in the child manager.
            return OrderListFragment.newInstance(SortOrder.sortOrder[position]);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            return super.instantiateItem(container, position);
        }
        @Override
        public int getCount() {
            // The page count follows SortOrder.sortOrder, not the title array.
            return SortOrder.sortOrder.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
