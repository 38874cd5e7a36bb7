/*
 * Builds a PullView around a two-item ListView in a bare activity and feeds it synthetic touch
 * gestures. The test checks that only a long pull starts a refresh and that clicking the first
 * child cancels it. The listeners just count calls in refreshed and cancelled, which the test
 * compares after each step.
 */
package com.belberix.baby.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullViewTest {
    /**
     * Bumped only by the listeners below; each test instance starts both at zero.
     */
    private int refreshed, cancelled;

    /** A short pull does nothing, a long one refreshes; a tap on the bar cancels it. */
    @Test
    public void longPullRefreshesAndTapCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullView pullView = new PullView(activity, null);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        pullView.addView(list);
        activity.setContentView(pullView);
        pullView.setOnRefreshListener(new PullView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshed++;
            }
        });
        pullView.setOnCancelListener(new PullView.OnCancelListener() {
            @Override
            public void onCancel() {
                cancelled++;
            }
        });
        // Runs pending main-looper work, such as layout, before any touch is sent.
        shadowOf(Looper.getMainLooper()).idle();

        // A 40-pixel pull (y 10 to 50) is too short to refresh; 400 pixels (y 10 to 410) is long
        // enough.
        pull(pullView, 40);
        assertEquals(0, refreshed);
        assertFalse(pullView.isRefreshing());
        pull(pullView, 400);
        assertEquals(1, refreshed);
        assertTrue(pullView.isRefreshing());

        // Child 0 is the bar rather than the ListView added above; clicking it counts one cancel
        // and ends the refresh.
        pullView.getChildAt(0).performClick();
        assertEquals(1, cancelled);
        assertFalse(pullView.isRefreshing());
    }

    /**
     * Sends down, two moves and up at x 50, with y going 10, 30, then 10 + distance for both the
     * last move and the release; all events share one timestamp. Each event is recycled after its
     * synchronous dispatch.
     */
    private static void pull(PullView view, int distance) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {10, 30, 10 + distance, 10 + distance};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t, actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
