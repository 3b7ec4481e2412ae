/*
 * On click, replaces the main fragment_content container with a new ContactUsWechat page and adds
 * the transaction to the back stack under MainActivity.currentFragmentTag, so Back returns to the
 * contact page.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;

//点击跳转到微信公众号的点击监听器
class ContactUsWechatClickListener implements View.OnClickListener{
    final ContactUsFragment contactUsFragment;

    ContactUsWechatClickListener(ContactUsFragment fragment){
        super();
        this.contactUsFragment = fragment;
    }

    public void onClick(View view) {
        contactUsFragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new ContactUsWechat()).addToBackStack(MainActivity.currentFragmentTag).commit();
    }
}
