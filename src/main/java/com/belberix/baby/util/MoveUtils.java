/*
 * Makes a view draggable by touch. enableMove stores per-view drag state in the view's tag and
 * installs a touch listener: ACTION_DOWN starts a drag and records the touch point, ACTION_UP ends
 * it, and ACTION_MOVE shifts the view by the finger's offset and notifies the listener. The view's
 * tag is therefore reserved for this state.
 */
package com.belberix.baby.util;

import android.view.MotionEvent;
import android.view.View;

public class MoveUtils {

	/**
	 * Pixels; a move smaller than this on both axes is ignored.
	 */
	private static final int MIN_GAP = 5;
	private static final int STATE_IDLE = 0;
	private static final int STATE_MOVING = 1;

	public interface OnMoveListener {
		void onMoved();
	}

	private static class Info {
		public OnMoveListener listener;
		public int state = STATE_IDLE;
		/**
		 * -1 means that no touch has been recorded yet.
		 */
		public float lastX = -1, lastY = -1;
	}

	private static Info getInfo(View view) {
		if (view.getTag() == null) {
			view.setTag(new Info());
		}
		// Throws ClassCastException if the tag already holds some other object.
		return (Info) view.getTag();
	}

	private static void tryToMove(View view, MotionEvent event) {
		Info info = getInfo(view);
		if (info.state == STATE_MOVING) {
			// Offsets are taken in view-local coordinates against the down point, and lastX/lastY
			// are not updated here. Because the view itself moves by dx, the finger returns to the
			// same local point: down at x=10, then a move to x=30 shifts the view by 20, and the
			// next local x is back near 10.
			float dx = event.getX() - info.lastX;
			float dy = event.getY() - info.lastY;
			if (Math.abs(dx) < MIN_GAP && Math.abs(dy) < MIN_GAP) {
				return;
			}

			view.setX(view.getX() + dx);
			view.setY(view.getY() + dy);
			view.invalidate();

			// Called once for each applied shift, not for moves below MIN_GAP.
			info.listener.onMoved();
		}
	}

	public static void enableMove(View target, OnMoveListener listener) {
		Info info = new Info();
		info.listener = listener;
		target.setTag(info);

		target.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Info info = getInfo(view);
				int eventaction = event.getAction();

				switch (eventaction & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: // start dragging
					info.state = STATE_MOVING;
					info.lastX = event.getX();
					info.lastY = event.getY();
					view.setTag(info);
					break;

				case MotionEvent.ACTION_UP:
					info.state = STATE_IDLE;
					info.lastX = event.getX();
					info.lastY = event.getY();
					view.setTag(info);
					break;

				case MotionEvent.ACTION_MOVE: // drag the view
					tryToMove(view, event);
					break;
				}
				// Consuming every event keeps the following MOVE and UP events coming to this
				// listener.
				return true;
			}
		});
	}
}
