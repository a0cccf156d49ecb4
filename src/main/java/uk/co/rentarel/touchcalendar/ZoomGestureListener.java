package uk.co.rentarel.touchcalendar;

import android.view.ScaleGestureDetector;

/**
 * Zooms the view around the fingers of a pinch; while it does, the touch is not used for
 * scrolling.
 */
class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final ZoomView view;
	ZoomGestureListener(ZoomView v) {
		view = v;
	}
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		view.touchConsumed = true;
		view.zoomAtScrollPosition((int) detector.getFocusX(), (int) detector.getFocusY(), detector.getScaleFactor());
		return true;
	}
}
