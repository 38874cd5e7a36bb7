/*
 * Wraps a ViewPager in a RelativeLayout to show goods as a carousel: the centred page is full
 * size, and its neighbours peek in from the sides at a smaller scale. setViewList builds one
 * vertical page per GoodBean and installs an adapter over that list. A page transformer scales
 * each page by its offset, and page selections are forwarded to the optional OnPageSelectListener.
 */
package com.belberix.baby.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belberix.baby.bean.GoodBean;
import com.belberix.baby.inteface.OnPageSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 画廊式翻页：当前页居中放大，两侧露出相邻页并缩小。每页是封面图片加商品名、价格和订购日期。
 */
public class CoverFlowViewPager extends RelativeLayout {
    /**
     * The scale for pages one or more positions away from the centre.
     */
    private static final float MIN_SCALE = 0.8f;
    private ViewPager mViewPager;
    private List<View> pages = new ArrayList<>();
    private OnPageSelectListener listener;

    public CoverFlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 父布局不裁剪子view，相邻页才能露在两侧
        setClipChildren(false);
        mViewPager = new ViewPager(context);
        mViewPager.setClipChildren(false);
        // Keeps three pages on each side attached, so neighbours shown outside the pager's bounds
        // are not removed.
        mViewPager.setOffscreenPageLimit(3);
        // Each side margin is a fifth of the screen width. On a 1080 px screen the pager is 648 px
        // wide, and 216 px on each side show the neighbours.
        int margin = context.getResources().getDisplayMetrics().widthPixels / 5;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.leftMargin = margin;
        params.rightMargin = margin;
        addView(mViewPager, params);
        mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position 为页相对居中位置的偏移，0 为当前页
                float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires only when the selected page changes; with no listener set, selections are
                // ignored.
                if (listener != null) {
                    listener.select(position);
                }
            }
        });
    }

    public void setViewList(List<GoodBean> list) {
        // The page list is rebuilt and a fresh adapter is set, so earlier pages are dropped.
        pages.clear();
        for (GoodBean goodBean : list) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER_HORIZONTAL);
            // Height 0 with weight 1 gives the image all the height left over after the three text
            // lines.
            page.addView(goodBean.getView(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            page.addView(text(goodBean.getGoodsName()));
            page.addView(text(goodBean.getPrice() + "元"));
            page.addView(text("订购日期：" + goodBean.getOrderTime()));
            pages.add(page);
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Returns the page view itself as the key, which is why isViewFromObject compares
                // by identity.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    private TextView text(String s) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * 翻到第 index 页；超出页数时停在最后一页。
     */
    public void update(int index) {
        mViewPager.setCurrentItem(index);
    }

    public void setOnPageSelectListener(OnPageSelectListener listener) {
        this.listener = listener;
    }
}
