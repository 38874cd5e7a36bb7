/*
 * Checks that AutoLoadListener asks for the next page only when scrolling comes to rest with the
 * last item in view. An idle report at the top, or a fling at the bottom, must not load.
 */
package com.belberix.baby.listener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoLoadListenerTest {
    /**
     * Counts the callback's calls; each test instance starts it at zero.
     */
    private int loads;

    /** Paging: the next page is asked for only when a scroll stops at the last item. */
    @Test
    public void loadsWhenScrollStopsAtTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridView grid = new GridView(activity);
        // 100 items in 4 columns make 25 rows, so the grid can be scrolled and starts away from
        // its end.
        grid.setNumColumns(4);
        String[] items = new String[100];
        for (int i = 0; i < items.length; i++) {
            items[i] = "p" + i;
        }
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
        activity.setContentView(grid);
        AutoLoadListener listener = new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {
            @Override
            public void execute() {
                loads++;
            }
        });
        grid.setOnScrollListener(listener);
        // Runs pending layout so the grid has visible children before the listener reads its
        // positions.
        shadowOf(Looper.getMainLooper()).idle();

        // The listener is called directly rather than through a real scroll.
        listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(0, loads);
        grid.setSelection(99);
        shadowOf(Looper.getMainLooper()).idle();
        // A fling at the end is still moving, so nothing loads yet.
        listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        assertEquals(0, loads);
        listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Only the idle report at the end loads, exactly once.
        assertEquals(1, loads);
    }
}
