/*
 * Opens a web-page fragment that introduces the master tier and closes the popup. The popup
 * attaches this listener only for users who are not level 1.
 */
package com.cynetix.haigou.dialogs;

import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.fragments.ActivityDetailFragment;

class MasterIntroClickListener implements View.OnClickListener{
    final ProductDetailPopup popup;

    MasterIntroClickListener(ProductDetailPopup popup){
        this.popup=popup;

    }
    @Override
    public void onClick(View view) {
        // Replaces the main fragment container and adds the change to the back stack under the
        // activity's current fragment tag, so back returns to the earlier screen.
        MainActivity.getInstance().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, ActivityDetailFragment.newInstance("http://m.shop.example/info/master_introduce.html"
                , "主人特权", "", 1)).addToBackStack(MainActivity.currentFragmentTag).commit();
        popup.dismiss();
    }
}
