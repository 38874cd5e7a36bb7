/*
 * Watches a list's scroll state and calls the supplied callback once scrolling stops with the last
 * row on screen. It does nothing while the list is moving.
 */
package com.belberix.baby.listener;

import android.widget.AbsListView;

/**
 * 上拉加载：列表滚动停下时，若最后一项已经可见，回调 execute 加载下一页。
 */
public class AutoLoadListener implements AbsListView.OnScrollListener {

    private AutoLoadCallBack mCallback;

    public AutoLoadListener(AutoLoadCallBack callback) {
        this.mCallback = callback;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: with 20 rows, execute runs only when position 19 is visible at the moment
        // scrolling settles. A settle with the last row still off screen triggers nothing.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            mCallback.execute();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滚动过程中不加载，等滚动停下再判断（布局时也会回调这里）
    }

    public interface AutoLoadCallBack {
        void execute();
    }
}
