/*
 * Turns a long press on a grid cell into a drag. The adapter enters delete mode and hides the
 * pressed cell, and each move onto another cell swaps the two through the adapter. Lifting the
 * finger shows the hidden cell again and calls update() only if a swap happened. dragPosition is
 * the shared state: while it holds a position, every touch event is consumed here, so the grid
 * neither scrolls nor clicks during a drag.
 */
package com.belberix.baby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belberix.baby.ui.adapter.PrintCanDeleteGridAdapter;

/**
 * 打印管理的相册页网格：长按一页进入删除模式（显示删除图标）并拖动它，拖过哪一格就和哪一格换位，
 * 松手后把新的顺序交给适配器的 update() 上传；删除模式下点到网格空白处退出删除模式。
 */
public class DragGridView extends GridView {
    /**
     * INVALID_POSITION means no drag is under way; otherwise it is the cell being dragged, which
     * changes with each swap.
     */
    private int dragPosition = AdapterView.INVALID_POSITION;
    /**
     * Set on any swap, so a long press released in place does not trigger update().
     */
    private boolean moved;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                getDragAdapter().setDelMode(true);
                getDragAdapter().hideView(position);
                dragPosition = position;
                moved = false;
                return true;
            }
        });
    }

    /**
     * The grid must be given a PrintCanDeleteGridAdapter, because every drag step and the
     * delete-mode exit cast the adapter to it.
     */
    private PrintCanDeleteGridAdapter getDragAdapter() {
        return (PrintCanDeleteGridAdapter) getAdapter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (dragPosition != AdapterView.INVALID_POSITION) {
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Example: dragging from cell 2 onto cell 5 swaps 2 and 5 and makes 5 the dragged
                // cell, so moving on to 6 then swaps 5 and 6. Points between cells give
                // INVALID_POSITION and are ignored.
                if (position != AdapterView.INVALID_POSITION && position != dragPosition) {
                    getDragAdapter().swapView(dragPosition, position);
                    dragPosition = position;
                    moved = true;
                }
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                dragPosition = AdapterView.INVALID_POSITION;
                getDragAdapter().showHideView();
                if (moved) {
                    getDragAdapter().update();
                }
            }
            return true;
        }
        // Outside a drag, only a finger lifted over no cell leaves delete mode; taps on cells go
        // on to the normal item click handling.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && position == AdapterView.INVALID_POSITION && getAdapter() != null) {
            getDragAdapter().setDelMode(false);
        }
        return super.onTouchEvent(ev);
    }
}
