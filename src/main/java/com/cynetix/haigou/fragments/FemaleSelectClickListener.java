/*
 * Marks the female option as chosen on EditGenderFragment by showing femaleCheckIcon, hiding
 * maleCheckIcon and storing gender as "0".
 */
package com.cynetix.haigou.fragments;

import android.view.View;

/**
 * 女孩选择监听
 * ClassName: FemaleSelectClickListener
 */
class FemaleSelectClickListener implements View.OnClickListener {
    final EditGenderFragment fragment;

    FemaleSelectClickListener(EditGenderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.femaleCheckIcon.setVisibility(View.VISIBLE);
        fragment.maleCheckIcon.setVisibility(View.INVISIBLE);
        fragment.gender = "0";
    }
}
