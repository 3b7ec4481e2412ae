/*
 * Marks the tapped row of the pay type list as the chosen method, which PayButtonClickListener
 * later reads.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

class PayMethodSelectListener implements View.OnClickListener {
    final PayFragment.PayTypeAdapter adapter;
    final int position;

    PayMethodSelectListener(PayFragment.PayTypeAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override public void onClick(View v) {
        adapter.fragment.selectedPayType = position;
        // Redraws every row so the old selection's indicator is cleared and the new one shown.
        adapter.notifyDataSetChanged();
    }
}
