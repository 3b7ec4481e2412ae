/*
 * Starts a location lookup for EditUserAddressFragment when its locate button is tapped. With no
 * network it only shows a toast; otherwise it sets up locationOption and starts the fragment's
 * location client.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.widget.Toast;

import com.cynetix.haigou.util.NetworkUtils;
import com.cynetix.haigou.view.SZSSToast;

/**
 * 定位地址点击事件
 * ClassName: LocateUserAddressClickListener
 */
class LocateUserAddressClickListener implements View.OnClickListener {
    final EditUserAddressFragment fragment;

    LocateUserAddressClickListener(EditUserAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
            SZSSToast.makeText(fragment.getActivity(), "当前网络不可用，无法定位~",
                    Toast.LENGTH_SHORT).show();
        } else {
            fragment.locationOption.setLocationMode(EditUserAddressFragment.LOCATION_MODE);
            fragment.locationOption.setCoorType("gcj02");
            // The options are the fragment's LOCATION_MODE, the gcj02 coordinate type and a scan
            // span of 1000, and the result should include the address.
            fragment.locationOption.setScanSpan(1000);
            fragment.locationOption.setIsNeedAddress(true);
            fragment.locationClient.setLocOption(fragment.locationOption);
            if (null != fragment.locationClient) {
                // The client is started only if it is not already running, so tapping again while
                // a lookup runs does nothing more.
                if (!fragment.locationClient.isStarted()) {
                    fragment.locationClient.start();
                }
            }
        }
    }

}
