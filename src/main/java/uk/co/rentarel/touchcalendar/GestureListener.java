package uk.co.rentarel.touchcalendar;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A long press on a day cell opens its context menu.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
	final DateCellView view;
	GestureListener(DateCellView v) {
		view = v;
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		view.setPressed(false);
		view.showContextMenu();
	}
}
