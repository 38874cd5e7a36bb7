package com.belberix.baby.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.belberix.baby.R;
import com.belberix.baby.bean.AlbumCalogPhotoBean;
import com.belberix.baby.host.Phone;
import com.belberix.baby.ui.PrintManagerActivity;
import com.belberix.baby.ui.adapter.PrintCanDeleteGridAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragGridViewTest {

    /** J17: a long press turns delete mode on; dragging page 1 onto page 3 moves it there. */
    @Test
    public void longPressAndDragMovesThePage() {
        Phone phone = new Phone(false);
        PrintManagerActivity activity = (PrintManagerActivity) phone.start(new Intent(RuntimeEnvironment.getApplication(), PrintManagerActivity.class)
                .putExtra("albumId", "a1").putExtra("numBerOfAlbum", "4").putExtra("printTime", "2999-01-01"));
        List<AlbumCalogPhotoBean> beans = new ArrayList<>();
        beans.add(bean("0"));
        beans.add(bean("1"));
        PrintCanDeleteGridAdapter adapter = new PrintCanDeleteGridAdapter(activity, R.layout.print_can_delete_item_grid, beans, "4");
        DragGridView grid = (DragGridView) phone.find("gridView");
        grid.setAdapter(adapter);
        phone.settle();

        View first = grid.getChildAt(0);
        View third = grid.getChildAt(2);
        touch(grid, MotionEvent.ACTION_DOWN, first);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_delete).getVisibility());
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(1));
        touch(grid, MotionEvent.ACTION_MOVE, third);
        touch(grid, MotionEvent.ACTION_UP, third);

        List<AlbumCalogPhotoBean> pages = adapter.getPhotoList();
        assertEquals("1", pages.get(0).getSerialNumber());
        assertNull(pages.get(1));
        assertEquals("0", pages.get(2).getSerialNumber());
    }

    private static AlbumCalogPhotoBean bean(String serial) {
        AlbumCalogPhotoBean b = new AlbumCalogPhotoBean();
        b.setSerialNumber(serial);
        b.setSmallPhotoUrl("http://127.0.0.1:1/" + serial + ".png");
        return b;
    }

    private static void touch(View grid, int action, View at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, (at.getLeft() + at.getRight()) / 2f, (at.getTop() + at.getBottom()) / 2f, 0);
        grid.dispatchTouchEvent(e);
        e.recycle();
    }
}
