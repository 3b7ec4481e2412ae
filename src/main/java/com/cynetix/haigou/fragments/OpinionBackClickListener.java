/*
 * On click, replaces the main fragment_content container with a new OpinionBackFragment and adds
 * the transaction to the back stack under MainActivity.currentFragmentTag, so Back returns to the
 * contact page.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;

//点击跳转到意见反馈页面的点击监听器
class OpinionBackClickListener implements View.OnClickListener {
    final ContactUsFragment contactUsFragment;

    OpinionBackClickListener(ContactUsFragment fragment){
        super();
        this.contactUsFragment = fragment;
    }

    public void onClick(View view) {
        contactUsFragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new OpinionBackFragment()).addToBackStack(MainActivity.currentFragmentTag).commit();
    }
}
