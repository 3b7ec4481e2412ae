/*
 * Starts device location for the registration location fragment when tapped, but only with a
 * working network.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.widget.Toast;

import com.cynetix.haigou.util.NetworkUtils;
import com.cynetix.haigou.view.SZSSToast;

class StartLocationClickListener implements View.OnClickListener {
    final RegisterLocationFragment locationFragment;

    StartLocationClickListener(RegisterLocationFragment locationFragment) {
        this.locationFragment = locationFragment;
    }

    @Override public void onClick(View v) {
        if (NetworkUtils.isNetworkAvailable(locationFragment.getActivity())) {
            // The options are applied on every tap before starting: the fragment's location mode,
            // the "gcj02" coordinate type, a scan span of 1000 and address lookup, so the result
            // can carry an address.
            locationFragment.locationOption.setLocationMode(RegisterLocationFragment.LOCATION_MODE);
            locationFragment.locationOption.setCoorType("gcj02");
            locationFragment.locationOption.setScanSpan(1000);
            locationFragment.locationOption.setIsNeedAddress(true);
            locationFragment.locationClient.setLocOption(locationFragment.locationOption);

            // start() is skipped while the client already runs, so repeated taps do not start it
            // again.
            if (null != locationFragment.locationClient && !locationFragment.locationClient.isStarted()) {
                locationFragment.locationClient.start();
            }
        } else {
            SZSSToast.makeText(locationFragment.getActivity(), "当前网络不可用，无法定位~", Toast.LENGTH_SHORT).show();
        }
    }
}
