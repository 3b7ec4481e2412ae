/*
 * Moves from the refund detail screen to ContactUsFragment by replacing the hosting activity's
 * fragment_content container.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;

/**
 * 联系我们点击事件
 * ClassName: ContactUsClickListener
 */
class ContactUsClickListener implements View.OnClickListener {
    final DrawBackDetailFragment fragment;

    ContactUsClickListener(DrawBackDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // 替换为联系我们页面并加入回退栈
        fragment.getActivity()
                .getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new ContactUsFragment())
                .addToBackStack(MainActivity.currentFragmentTag)
                .commit();
    }

}
