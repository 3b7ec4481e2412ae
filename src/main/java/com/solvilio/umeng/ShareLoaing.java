/*
 * A dialog that shows the umshare_loading layout as its whole content. Each of the three
 * constructors calls Init, so the layout is set however the dialog is built.
 */
package com.solvilio.umeng;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.cynetix.haigou.R;

public class ShareLoaing extends Dialog {

    public ShareLoaing(Context context) {
        super(context);
        Init(context);
    }

    public ShareLoaing(Context context, int themeResId) {
        super(context, themeResId);
        Init(context);
    }

    protected ShareLoaing(Context context, boolean cancelable,
                          DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        Init(context);
    }


    /**
     * Inflates with no parent view, so the layout's root is attached only through setContentView.
     */
    private void Init(Context context) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.umshare_loading, null);
        this.setContentView(view);
    }
}
