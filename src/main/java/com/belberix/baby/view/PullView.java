/*
 * Pull-to-refresh container. Its header TextView is inserted as child 0 and hidden by a top
 * padding of minus its height, so the content is child 1. Touches are intercepted only when a
 * downward move passes the touch slop, the content cannot scroll further up and no refresh is
 * running; onTouchEvent then reveals half the finger's travel, capped at twice the header height.
 * Releasing after revealing the full header switches to refreshing, which pins the header open and
 * calls the refresh listener. A click on the header while refreshing closes it and calls the
 * cancel listener.
 */
package com.belberix.baby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新容器：内容（第一个子view）滚到顶部时继续下拉，拉出顶部提示条，拉够提示条高度后松手即刷新；
 * 刷新中点击提示条取消刷新。
 */
public class PullView extends LinearLayout {
    private TextView header;
    private int headerHeight;
    private int touchSlop;
    private float downY;
    private boolean refreshing;
    private OnRefreshListener onRefreshListener;
    private OnCancelListener onCancelListener;

    public PullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Minimum movement in pixels before a move counts as a pull rather than a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 48 dp in pixels; for example, 96 px at density 2.0.
        headerHeight = (int) (48 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (refreshing) {
                    setRefreshing(false);
                    if (onCancelListener != null) {
                        onCancelListener.onCancel();
                    }
                }
            }
        });
        // Inserted at index 0, ahead of any children from the layout, which is why
        // onInterceptTouchEvent reads the content at index 1.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        // Starts fully hidden.
        pullTo(0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            header.setText("正在刷新…（点击取消）");
            pullTo(headerHeight);
        } else {
            pullTo(0);
        }
    }

    // 提示条露出 distance 像素
    private void pullTo(int distance) {
        // The padding is distance minus headerHeight. A distance of 0 gives -headerHeight, which
        // pushes the header above the top. A distance of headerHeight gives 0, which shows the
        // header fully. Larger values add empty space above the header.
        setPadding(0, distance - headerHeight, 0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Kept for the whole gesture; onTouchEvent measures the pull from this same point.
            downY = ev.getY();
        }
        View content = getChildAt(1);
        return !refreshing && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop
                && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Halved so the header follows at half the finger's speed. With a 96 px header, a 250 px
        // pull gives 125, which is enough to release into a refresh.
        int distance = (int) (ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing) {
                    header.setText(distance >= headerHeight ? "松开刷新" : "下拉刷新");
                    pullTo(Math.max(0, Math.min(distance, 2 * headerHeight)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel never starts a refresh, even when pulled far enough; the header just
                // springs back.
                if (!refreshing && distance >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing(true);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                } else if (!refreshing) {
                    pullTo(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
