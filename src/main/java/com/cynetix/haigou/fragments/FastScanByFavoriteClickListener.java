/*
 * Puts FastScanFragment into its full listing in status 1 and reloads from the first page. The
 * fragment's filter and paging fields are written first and then read back into the listProducts
 * call, so the fragment's state and the request always agree. The reply goes to the fragment's
 * responseHandler and pageCallback under FastScanFragment.TAG.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.api.ServiceApi;

/**
 * 甄选显示全部监听
 * ClassName: FastScanByFavoriteClickListener
 */
class FastScanByFavoriteClickListener implements View.OnClickListener {
    final FastScanFragment fragment;

    FastScanByFavoriteClickListener(FastScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Status 1 goes with view mode 0. Paging restarts at page 1 with 10 items per page.
        fragment.showAllCategories = true;
        fragment.status = 1;
        fragment.viewMode = 0;
        // With page reset to 1, the request below sends "1" as the page and "10" as the size,
        // whatever page the previous list had reached.
        fragment.page = 1;
        // Position 0 sends no channel id. Any other position sends the "id" of channels at
        // selectedPos, so channels must cover that index.
        if (fragment.selectedPos == 0) {
            ServiceApi.getInstance().listProducts(fragment.getActivity(),
                    fragment.responseHandler, FastScanFragment.TAG, fragment.pageCallback, true,
                    fragment.categoryId, String.valueOf(fragment.page), String.valueOf(10),
                    fragment.status, null, null);
        } else {
            ServiceApi.getInstance().listProducts(fragment.getActivity(),
                    fragment.responseHandler, FastScanFragment.TAG, fragment.pageCallback, true,
                    fragment.categoryId, String.valueOf(fragment.page), String.valueOf(10),
                    fragment.status, fragment.channels.get(fragment.selectedPos).get("id"), null);
        }
    }

}
