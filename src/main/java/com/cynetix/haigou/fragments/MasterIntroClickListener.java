/*
 * Opens the master privileges info page in place of the current content fragment when tapped.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;

class MasterIntroClickListener implements View.OnClickListener {
    final ProductFragment productFragment;

    MasterIntroClickListener(ProductFragment productFragment) {
        this.productFragment = productFragment;
    }

    @Override public void onClick(View v) {
        // Added to the back stack under the current fragment's tag, so Back returns to the product
        // page.
        productFragment.getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, ActivityDetailFragment
                .newInstance("http://m.shop.example/info/master_introduce.html", "主人特权", "", 1))
                .addToBackStack(MainActivity.currentFragmentTag).commit();
    }
}
