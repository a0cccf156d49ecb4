package uk.co.rentarel.touchcalendar;

/**
 * Shows the cell as pressed once a touch has been held; DateCellView clears it on release.
 */
class LongPressRunnable implements Runnable {
	final DateCellView view;
	LongPressRunnable(DateCellView v) {
		view = v;
	}
	@Override
	public void run() {
		view.setPressed(true);
	}
}
