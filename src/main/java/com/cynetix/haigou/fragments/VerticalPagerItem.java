/*
 * Shows one page of product images in one of two modes chosen by the showType argument. Mode 0 is
 * an ImageViewGroup built from the image and fuzzy image URL lists; any other value shows a single
 * image from the first URL. The caller sets the tap, edge and click listeners and the starting
 * screen before the view is created, and onCreateView applies them. getCurrentScreen and
 * getPageBitmap read from the image group, so they work only while the view exists.
 */
package com.cynetix.haigou.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.cynetix.haigou.R;
import com.cynetix.haigou.view.ImageViewGroup;

import java.util.ArrayList;

public class VerticalPagerItem extends StatedFragment {
    public static final String TAG = VerticalPagerItem.class.getSimpleName();

    /**
     * Both lists and showType are read from the arguments in onCreate.
     */
    private ArrayList<String> imageUrls;
    private ArrayList<String> fuzzyImageUrls;
    private int showType;

    private ImageViewGroup imageGroup;
    private SimpleDraweeView imageView;

    private ImageViewGroup.TapListener tapListener;
    private ImageViewGroup.EdgeListener edgeListener;

    private View.OnClickListener clickListener;

    /**
     * Screen index passed to the image group after populate in both modes. It starts at 1 and
     * changes only through setCurrentScreen.
     */
    private int currentScreen = 1;

    /**
     * The listener setters take effect only if called before onCreateView, which is the only place
     * these fields are read.
     */
    public void setTapListener(ImageViewGroup.TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setEdgeListener(ImageViewGroup.EdgeListener edgeListener) {
        this.edgeListener = edgeListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The lists and showType go into the argument Bundle, so they are available again when the
     * system recreates the fragment. showType 0 selects the image group; any other value selects
     * the single image.
     */
    public static VerticalPagerItem newInstance(ArrayList<String> productImageList, ArrayList<String> productFuzzyImageList, int showType) {
        VerticalPagerItem fragment = new VerticalPagerItem();

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("productImageList", productImageList);
        bundle.putStringArrayList("productFuzzyImageList", productFuzzyImageList);
        bundle.putInt("showType", showType);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrls = getArguments().getStringArrayList("productImageList");
        fuzzyImageUrls = getArguments().getStringArrayList("productFuzzyImageList");
        showType = getArguments().getInt("showType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.vertical_pager_item, container, false);

        imageGroup = (ImageViewGroup) v.findViewById(R.id.vertical_pager_item_IVG);
        imageView = (SimpleDraweeView) v.findViewById(R.id.vertical_pager_item_IV);

        if (showType == 0) {
            showImageGroup();
        } else {
            showSingleImage();
        }

        return v;
    }

    private void showImageGroup() {
        imageView.setVisibility(View.GONE);
        imageGroup.setVisibility(View.VISIBLE);

        imageGroup.getCurrentScreen();

        if (tapListener != null) {
            // Listeners are attached only when set, so a null field leaves whatever the group
            // already holds.
            imageGroup.setTapListener(tapListener);
        }

        if (edgeListener != null) {
            imageGroup.setEdgeListener(edgeListener);
        }

        imageGroup.populate(getActivity(), imageUrls, fuzzyImageUrls, R.layout.image_view_group_left_layout, R.layout.image_view_group_right_layout);
        imageGroup.setCurrentScreen(currentScreen);
    }

    private void showSingleImage() {
        // With a null URL list nothing is set up: neither visibility changes and no click listener
        // is attached. A non-null list must have at least one entry for get(0).
        if (imageUrls != null) {
            imageView.setVisibility(View.VISIBLE);
            imageGroup.setVisibility(View.GONE);
            imageView.setImageURI(Uri.parse(imageUrls.get(0)));

            imageGroup.getCurrentScreen();

            // In single-image mode the group is hidden but still populated. Its tap and edge
            // listeners are cleared, so only clickListener on the single image responds.
            imageGroup.setTapListener(null);
            imageGroup.setEdgeListener(null);

            imageGroup.populate(getActivity(), imageUrls, fuzzyImageUrls, R.layout.image_view_group_left_layout, R.layout.image_view_group_right_layout);
            imageGroup.setCurrentScreen(currentScreen);

            if (clickListener != null) {
                imageView.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Reads the live group rather than the currentScreen field, and does not update that field.
     */
    public int getCurrentScreen() {
        return imageGroup.getCurrentScreen();
    }

    /**
     * Takes effect at the next onCreateView; a view that already exists keeps its screen.
     */
    public void setCurrentScreen(int currentScreen) {
        this.currentScreen = currentScreen;
    }

    /**
     * Returns the drawing cache of the group's child at index 1, which must be a SimpleDraweeView
     * for the cast to succeed.
     */
    public Bitmap getPageBitmap() {
        return ((SimpleDraweeView) imageGroup.getChildAt(1)).getDrawingCache();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Empties the group and drops the reference when the view goes away; onCreateView finds
        // the group again.
        if (imageGroup != null) {
            imageGroup.removeAllViews();
            imageGroup = null;
        }
    }
}
