/*
 * Mirrors WebView loading progress in the product popup's progress bar. At 100 the bar is hidden.
 * Any other value shows the bar if it was hidden and sets its progress, so a new load after one
 * has finished brings the bar back.
 */
package com.cynetix.haigou.dialogs;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {
    final ProductDetailPopup popup;

    ProgressChromeClient(ProductDetailPopup popup){
        super();
        this.popup=popup;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        if (newProgress == 100) {
            popup.progressBar.setVisibility(View.GONE);
        } else {
            if (popup.progressBar.getVisibility() == View.GONE) {
                popup.progressBar.setVisibility(View.VISIBLE);
            }
            popup.progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(webView, newProgress);
    }
}
