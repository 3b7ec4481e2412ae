/*
 * A CheckBox that widens its left compound padding by a dimension resource when the SDK version
 * reported by SystemUtils is JELLY_BEAN or lower.
 */
package com.cynetix.haigou.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.cynetix.haigou.R;
import com.tencent.open.utils.SystemUtils;

public class MyCheckBox extends CheckBox{

    public MyCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyCheckBox(Context context) {
        this(context, null);
    }

    public MyCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A field initializer, so it is set only after the superclass constructor returns; any call
     * made during that constructor sees 0.
     */
    int extraPaddingLeft = getResources().getDimensionPixelOffset(R.dimen.fragment_login_titel_margin_top);

    @Override
    public int getCompoundPaddingLeft() {
        int superPadding = super.getCompoundPaddingLeft();
        if (SystemUtils.getAndroidSDKVersion() <=Build.VERSION_CODES.JELLY_BEAN){
            superPadding+=extraPaddingLeft;
        }
        return superPadding;
    }


}
