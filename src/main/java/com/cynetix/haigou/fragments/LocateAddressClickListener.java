/*
 * Starts a location lookup for EditAddressFragment when the locate button is tapped, or shows a
 * toast if no network is available. On each tap the option fields are set again and handed to the
 * location client.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.widget.Toast;

import com.cynetix.haigou.util.NetworkUtils;
import com.cynetix.haigou.view.SZSSToast;

/**
 * 定位地址点击事件
 * ClassName: LocateAddressClickListener
 */
class LocateAddressClickListener implements View.OnClickListener {
    final EditAddressFragment fragment;

    LocateAddressClickListener(EditAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
            SZSSToast.makeText(fragment.getActivity(), "当前网络不可用，无法定位~",
                    Toast.LENGTH_SHORT).show();
        } else {
            fragment.locationOption.setLocationMode(EditAddressFragment.LOCATION_MODE);
            fragment.locationOption.setCoorType("gcj02");
            // The request uses the fragment's LOCATION_MODE, the gcj02 coordinate type and a scan
            // span of 1000, and it asks for an address with the result.
            fragment.locationOption.setScanSpan(1000);
            fragment.locationOption.setIsNeedAddress(true);
            fragment.locationClient.setLocOption(fragment.locationOption);
            if (null != fragment.locationClient) {
                // start is called only when the client is not already running, so repeated taps do
                // not restart it.
                if (!fragment.locationClient.isStarted()) {
                    fragment.locationClient.start();
                }
            }
        }
    }

}
