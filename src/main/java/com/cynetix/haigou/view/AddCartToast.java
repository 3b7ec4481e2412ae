/*
 * Shows a full-screen toast whose image flies from the screen centre toward a point taken from
 * MainActivity's static right-container fields while shrinking to nothing. The constructor
 * inflates the layout, keeps the image view and measures it once, so show() can read the image's
 * measured size before any layout pass has run. show() then runs a one-second animator on the
 * image's scale and position.
 */
package com.cynetix.haigou.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;

public class AddCartToast extends Toast{
	public AddCartToast(Context context) {
		super(context);
		View view =LayoutInflater.from(context)
				.inflate(R.layout.toast_add_cart, null);
		toastImage=(ImageView)view.findViewById(R.id.toast_IV);
		setView(view);
		// FILL gravity stretches the toast view over the whole window, so the image's x and y are
		// in screen-sized coordinates.
		setGravity(Gravity.FILL,0,0);
		measureView(toastImage);
	}
	private ImageView toastImage;
	public void show() {
		super.show();
		// Centres the image in a contentWidth by contentHeight box. For example, a 1080 px box with
		// a 200 px image gives x = 440.
		float x=(MainActivity.contentWidth-toastImage.getMeasuredWidth())/2;
		float y=(MainActivity.contentHeight-toastImage.getMeasuredHeight())/2;
		ObjectAnimator objectAnimator;
		PropertyValuesHolder scaleX=PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
		PropertyValuesHolder scaleY=PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);
		// The image ends at x = rightContainerX - rightContainerWidth and y =
		// -rightContainerHeight / 2, above the toast's top edge, while both scales fall from 1 to
		// 0.
		PropertyValuesHolder translateX=PropertyValuesHolder.ofFloat("x", x, MainActivity.rightContainerX-MainActivity.rightContainerWidth);
		PropertyValuesHolder translateY=PropertyValuesHolder.ofFloat("y", y,0-MainActivity.rightContainerHeight/2.0f);
		objectAnimator=ObjectAnimator.ofPropertyValuesHolder(toastImage, scaleX,scaleY,translateX,translateY);
		objectAnimator.setDuration(1000);
		objectAnimator.start();
	}
	/**
	 * 得到ImageView的宽高
	 * @param child
	 */
	private void measureView(View child) {

        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A zero parent spec is UNSPECIFIED, so a wrap-content width measures to the image's
        // natural size while a fixed width stays exact.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
	 }
}
