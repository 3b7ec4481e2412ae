// Stand-in for 500px's BlurringView (not served on Maven Central; the real one blurs with
// RenderScript): a View that keeps the view it should blur and draws a translucent overlay in its
// place.
package com.fivehundredpx.android.blur;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class BlurringView extends View {

    private static final int OVERLAY_COLOR = Color.argb(0xAA, 0xFF, 0xFF, 0xFF);

    private View blurredView;

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws only the fixed overlay and never reads blurredView, unlike 500px's view, which
        // draws a blurred copy of that view beneath its overlay.
        canvas.drawColor(OVERLAY_COLOR);
    }
}
