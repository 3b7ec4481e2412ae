/*
 * Same image-over-label composite, but the image is a Fresco SimpleDraweeView, so drawables and
 * resources are set through the drawee and its hierarchy. The constructor inflates the shared
 * layout, applies a font cached in this class's own static field, and reads the styled attributes
 * in setImageViewParams. Setters then let callers change the image, its background and the label.
 */
package com.cynetix.haigou.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cynetix.haigou.R;
import com.cynetix.haigou.util.ResourceUri;

public class CustomTextViewUnderSDV extends LinearLayout{

    private SimpleDraweeView image;
    private TextView text;

    private ViewGroup.LayoutParams imageLayoutParams;
    private float imageHeight, imageWidth;
    private static Typeface typeface;

    public CustomTextViewUnderSDV( Context context ) {
        this( context, null );
    }


    public CustomTextViewUnderSDV(Context context, AttributeSet attrs ) {
        this( context, attrs, 0 );
    }

    public CustomTextViewUnderSDV(Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        LayoutInflater inflater = LayoutInflater.from( context );
        inflater.inflate( R.layout.custom_textview_under_image, this, true );
        // The cast requires the layout's image view to be a SimpleDraweeView and throws
        // ClassCastException otherwise.
        image = (SimpleDraweeView) this.findViewById(R.id.image);
        text = (TextView) this.findViewById(R.id.text);
        // This cache is separate from the one in CustomTextViewUnderImage, so each class loads the
        // font asset once.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/lanting_gbk.ttf");
        }
        if (!text.isInEditMode()) {
            text.setTypeface(typeface);
        }
        setImageViewParams( context, attrs );

    }

    public void setImageViewParams(Context context, AttributeSet attrs ) {
        TypedArray typedArray = context.obtainStyledAttributes( attrs, R.styleable.CustomTextViewUnderImage );
        imageLayoutParams = image.getLayoutParams();
        // Absent size attributes fall back to WRAP_CONTENT, which stays -2 after the int cast.
        imageHeight = typedArray.getDimension( 1, LayoutParams.WRAP_CONTENT );
        imageWidth = typedArray.getDimension( 0, LayoutParams.WRAP_CONTENT );
        imageLayoutParams.height = (int) imageHeight;
        imageLayoutParams.width = (int) imageWidth;
        image.setLayoutParams( imageLayoutParams );
        float textSize = typedArray.getDimensionPixelSize(6, 0);
        if(textSize != 0){
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        }
        Drawable imageSrc = typedArray.getDrawable(3);
        if( imageSrc!= null){
            // Puts the attribute drawable into the hierarchy as its image straight away, with
            // progress 0 and immediate set, without going through an image request.
            image.getHierarchy().setImage(imageSrc, 0.0f, true);
        }
        ColorStateList textColor = typedArray.getColorStateList(4);
        if (textColor != null){
            text.setTextColor(textColor);
        }
        String textSoure = typedArray.getString( 2 );
        if (textSoure != null) {
            text.setText(textSoure);
        }
        int padding = typedArray.getDimensionPixelSize(5, 0);
        if(padding != 0) {
            text.setPadding( 0, padding, 0, 0 );
        }
        typedArray.recycle();
    }

    public void setImageResource(int resId) {
        // The resource id becomes a URI through ResourceUri and is then loaded by Fresco like any
        // other image URI.
        image.setImageURI(ResourceUri.buildResourceUri(getContext(), resId));
    }

    public void setImageViewBackground(Drawable d) {
        // setBackground needs API 16, so older releases fall back to the deprecated call.
        if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            image.setBackgroundDrawable( d );
        }else {
            image.setBackground(d);
        }
    }

    public void setTextViewGone(int visibility) {
        text.setVisibility(visibility);
    }

    public void setTextViewText(String str) {
        text.setText(str);
    }

    public void setTextViewColor(ColorStateList textColor) {
        text.setTextColor(textColor);
    }

    /**
     * Returns the drawee itself, so callers can set URIs or change its hierarchy directly.
     */
    public SimpleDraweeView getImageView() {
        return image;
    }

}
