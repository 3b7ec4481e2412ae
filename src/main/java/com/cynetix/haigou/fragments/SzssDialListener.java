/*
 * Click handler on ContactUsFragment that opens the phone dialer with the number shown in
 * szssNumberText already filled in.
 */
package com.cynetix.haigou.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

//点击拨打松鼠客服电话的点击监听器
class SzssDialListener implements View.OnClickListener {
    final ContactUsFragment contactUsFragment;

    SzssDialListener(ContactUsFragment fragment){
        super();
        this.contactUsFragment = fragment;
    }

    /**
     * Opens the dialer with the number shown on the page; the user places the call (ACTION_DIAL
     * needs no permission).
     */
    public void onClick(View view) {
        // The number is read from the text view at click time and trimmed, so the dialler gets
        // whatever the view shows at that moment.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactUsFragment.szssNumberText.getText().toString().trim()));
        contactUsFragment.startActivity(intent);
    }
}
