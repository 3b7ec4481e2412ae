/*
 * Builds a focusable popup of the caller's width and height holding a ZoomImageView, and setImage
 * puts a bitmap into it.
 */
package com.cynetix.haigou.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.cynetix.haigou.R;
import com.cynetix.haigou.view.ZoomImageView;

public class OrderCommentPopupWindow extends PopupWindow {
	
	private Context context;
	private View contentView;
	private ZoomImageView zoomImageView;
	
	
	public OrderCommentPopupWindow(Context context, int width, int height)
	{
		super(context);
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_order_comment, null);
		zoomImageView = ((ZoomImageView) contentView.findViewById(R.id.popup_window_order_comment_IV));
	    
	    this.setContentView(contentView);
	    // PopupWindow needs a background drawable for outside touches and the back key to dismiss
	    // it on older platform versions.
	    this.setBackgroundDrawable(new BitmapDrawable());
	    this.setAnimationStyle(R.style.popwin_order_comment_anim_style);

	    this.setWidth(width);
	    this.setHeight(height);

	    this.setFocusable(true);
	    this.setOutsideTouchable(true);
	    // Applies the size and touch settings above to the popup.
	    this.update();
	}
	
	public void setImage(Bitmap bitmap)
	{
		zoomImageView.setImageBitmap(bitmap);
	}
}
