/*
 * Opens the province and city picker popup over the registration location fragment's root view.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

class LocationPickerClickListener implements View.OnClickListener {
    final RegisterLocationFragment locationFragment;

    LocationPickerClickListener(RegisterLocationFragment locationFragment) {
        this.locationFragment = locationFragment;
    }

    @Override public void onClick(View v) {
        locationFragment.addressPopup.show(locationFragment.getView());
    }
}
