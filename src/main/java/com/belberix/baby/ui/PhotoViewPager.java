/*
 * ViewPager that lets a failed intercept check pass instead of crashing, as the class comment
 * describes.
 */
package com.belberix.baby.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 PhotoView 的 ViewPager：双指缩放时 ViewPager 可能拿到已抬起手指的索引而抛出
 * IllegalArgumentException，这里忽略这一次拦截，不让程序崩溃。
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false means this event is not intercepted, so the child PhotoView keeps
            // handling the pinch gesture.
            return false;
        }
    }
}
