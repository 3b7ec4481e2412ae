/*
 * Opens a zoomed view of a loaded comment picture when the picture is tapped. Each tap builds a
 * new OrderCommentPopupWindow sized to the comment area and stores it in the popup's zoomView. It
 * then gives the window the bitmap and hands it to the ImageReadyListener if one is set.
 */
package com.cynetix.haigou.dialogs;

import android.graphics.Bitmap;
import android.view.View;

class BitmapClickListener implements View.OnClickListener {
    final ProductDetailPopup.ImageLoadListener listener;
    final Bitmap bitmap;
    BitmapClickListener(ProductDetailPopup.ImageLoadListener listener,Bitmap bitmap){
        this.listener=listener;
        this.bitmap=bitmap;
    }
    @Override
    public void onClick(View view) {
        listener.popup.zoomView = new OrderCommentPopupWindow(listener.context, listener.popup.commentContentLayout.getWidth(), listener.popup.commentContentLayout.getHeight());
        listener.popup.zoomView.setImage(bitmap);
        if (listener.popup.imageReadyListener != null) {
            listener.popup.imageReadyListener.onImageReady(listener.popup.zoomView);
        }
    }
}
