/*
 * Marks the male option as chosen on EditGenderFragment by showing maleCheckIcon, hiding
 * femaleCheckIcon and storing gender as "1".
 */
package com.cynetix.haigou.fragments;

import android.view.View;

/**
 * 男孩选择监听
 * ClassName: MaleSelectClickListener
 */
class MaleSelectClickListener implements View.OnClickListener {
    final EditGenderFragment fragment;

    MaleSelectClickListener(EditGenderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.maleCheckIcon.setVisibility(View.VISIBLE);
        fragment.femaleCheckIcon.setVisibility(View.INVISIBLE);
        fragment.gender = "1";
    }
}
