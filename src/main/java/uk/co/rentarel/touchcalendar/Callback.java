package uk.co.rentarel.touchcalendar;

/**
 * Told once a piece of work, such as building one week row, has finished.
 */
interface Callback {
	void onFinished();
}
