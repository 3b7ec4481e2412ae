/*
 * Grid that calls its refresh listener once when its last item scrolls into view. onScroll disarms
 * after firing and is re-armed when the last item leaves view or by setCanRefresh(true).
 */
package com.cynetix.haigou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import com.cynetix.haigou.listener.ActionListener;

public class LazyGridView extends GridView implements AbsListView.OnScrollListener {
    private ActionListener refreshListener;
    private boolean canRefresh = true;

    public LazyGridView(Context context) {
        this(context, null);
    }

    public LazyGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LazyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRefreshListener(ActionListener refreshListener) {
        // The scroll hook is installed here, not in the constructor, so no end-of-grid calls
        // happen until a listener is set.
        setOnScrollListener(this);
        this.refreshListener = refreshListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount>0){
            // E.g. first visible 14 plus 6 visible equals 20 items, so the end is showing.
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
