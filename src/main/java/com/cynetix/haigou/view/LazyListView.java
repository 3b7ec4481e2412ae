/*
 * List that calls its refresh listener once when its last item scrolls into view. onScroll disarms
 * after firing and re-arms when the last item leaves view or setCanRefresh(true) is called.
 */
package com.cynetix.haigou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cynetix.haigou.listener.ActionListener;

/**
 * 自定义ListView
 * setRefreshListener---->刷新前 的回调
 */
public class LazyListView extends ListView implements AbsListView.OnScrollListener{
    private boolean canRefresh = true, isLoading = false;
    private ActionListener refreshListener;
    private int scrollState = 0,footerHeight = 0;


    public void setRefreshListener(ActionListener refreshListener) {
        this.refreshListener = refreshListener;
    }
    public LazyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registered in the constructor, so end detection runs from the start; with no listener
        // set it neither fires nor disarms.
        this.setOnScrollListener(this);
    }

    public LazyListView(Context context) {
        this(context,null);
    }
    public LazyListView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (totalItemCount>0){
            // With 30 items, first visible 25 and 5 visible, 25 + 5 = 30 so onAction fires once;
            // it fires again only after scrolling back so the end is off screen, or after
            // setCanRefresh(true).
            if (firstVisibleItem+visibleItemCount==totalItemCount){
                if (canRefresh){
                    if (refreshListener!=null){
                        canRefresh=false;
                        refreshListener.onAction();
                    }
                }
            }else if (firstVisibleItem+visibleItemCount<totalItemCount){
                canRefresh=true;
            }
        }
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }


}
