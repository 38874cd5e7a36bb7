/*
 * Unlike FlycoTabLayout, which reads its tl_ attributes for colours, sizes and the tab indicator,
 * this class ignores them: colours and sizes are fixed in code and no indicator is drawn.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * Stand-in for FlycoTabLayout's CommonTabLayout (no reachable registry serves the library): a row
 * of tabs, each an icon over a title, one of them selected, each with a red message badge. Views
 * are built in code.
 */
public class CommonTabLayout extends LinearLayout {
    private final ArrayList<CustomTabEntity> tabs = new ArrayList<CustomTabEntity>();
    private final ArrayList<ImageView> icons = new ArrayList<ImageView>();
    private final ArrayList<TextView> titles = new ArrayList<TextView>();
    private final ArrayList<TextView> msgs = new ArrayList<TextView>();
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * An empty list leaves no tabs here without any error, whereas FlycoTabLayout throws
     * IllegalStateException for a null or empty list.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        removeAllViews();
        tabs.clear();
        icons.clear();
        titles.clear();
        msgs.clear();
        for (int i = 0; i < tabEntities.size(); i++) {
            tabs.add(tabEntities.get(i));
            addView(tab(i, tabEntities.get(i)), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentTab(currentTab < tabs.size() ? currentTab : 0);
    }

    private View tab(final int position, CustomTabEntity entity) {
        FrameLayout tab = new FrameLayout(getContext());
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(VERTICAL);
        box.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        box.addView(icon, new LayoutParams(dp(24), dp(24)));
        TextView title = new TextView(getContext());
        title.setText(entity.getTabTitle());
        title.setTextSize(12);
        title.setGravity(Gravity.CENTER);
        box.addView(title);
        tab.addView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        TextView msg = new TextView(getContext());
        msg.setTextColor(Color.WHITE);
        msg.setTextSize(10);
        msg.setGravity(Gravity.CENTER);
        msg.setMinWidth(dp(16));
        msg.setPadding(dp(4), 0, dp(4), 0);
        GradientDrawable red = new GradientDrawable();
        red.setColor(0xFFF23030);
        red.setCornerRadius(dp(8));
        msg.setBackground(red);
        msg.setVisibility(GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(16),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.leftMargin = dp(24);
        lp.topMargin = dp(4);
        tab.addView(msg, lp);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == currentTab) {
                    if (listener != null) {
                        listener.onTabReselect(position);
                    }
                } else {
                    setCurrentTab(position);
                    if (listener != null) {
                        listener.onTabSelect(position);
                    }
                }
            }
        });
        icons.add(icon);
        titles.add(title);
        msgs.add(msg);
        return tab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the tab as selected (selected icon, coloured title); the listener is not told. */
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        for (int i = 0; i < tabs.size(); i++) {
            boolean selected = i == currentTab;
            icons.get(i).setImageResource(selected ? tabs.get(i).getTabSelectedIcon() : tabs.get(i).getTabUnselectedIcon());
            titles.get(i).setTextColor(selected ? 0xFF3F51B5 : 0xFF888888);
        }
    }

    /** Shows the badge of the tab with the number (a plain dot for 0 or less). */
    public void showMsg(int position, int num) {
        TextView msg = msgs.get(position);
        msg.setText(num > 0 ? String.valueOf(num) : "");
        msg.setVisibility(VISIBLE);
    }

    /** Moves the badge from its place at the icon's top right: right by leftPadding, up by bottomPadding (dp). */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        TextView msg = msgs.get(position);
        msg.setTranslationX(leftPadding * getResources().getDisplayMetrics().density);
        msg.setTranslationY(-bottomPadding * getResources().getDisplayMetrics().density);
    }

    public TextView getMsgView(int position) {
        return msgs.get(position);
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
