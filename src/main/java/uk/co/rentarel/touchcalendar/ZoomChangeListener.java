package uk.co.rentarel.touchcalendar;

public interface ZoomChangeListener {
	/** scale is the factor just applied, not the absolute zoom level. */
	void onZoomChanged(ZoomView view, double scale);
}
