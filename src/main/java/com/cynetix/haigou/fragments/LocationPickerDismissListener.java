/*
 * Copies the province and city chosen in the address popup into the location fragment whenever the
 * popup closes, and shows them in the city field.
 */
package com.cynetix.haigou.fragments;

import android.widget.PopupWindow;

class LocationPickerDismissListener implements PopupWindow.OnDismissListener {
    final RegisterLocationFragment locationFragment;

    LocationPickerDismissListener(RegisterLocationFragment locationFragment) {
        this.locationFragment = locationFragment;
    }

    @Override public void onDismiss() {
        locationFragment.province = locationFragment.addressPopup.getProvince();
        locationFragment.city = locationFragment.addressPopup.getCity();
        // Joined with a space, so province "A" and city "B" display as "A B".
        String locationText = locationFragment.province + " " + locationFragment.city;
        locationFragment.cityView.setText(locationText);
    }
}
