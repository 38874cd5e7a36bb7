/*
 * Gives every item the same space in pixels on all four sides. Neighbours therefore sit 2×space
 * apart: space 8 gives 16 px between items and 8 px at the list edges.
 */
package com.belberix.baby.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 每项四周留 space 像素的间隔
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
