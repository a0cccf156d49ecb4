package uk.co.rentarel.touchcalendar;

public interface ZoomLayoutListener {
	void onViewLayout(ZoomView view);
}
