/*
 * A calendar day cell that keeps its own Time and reports itself to context menus through
 * DateCellContextMenuInfo. Touch events the cell intercepts from its children and those sent to it
 * directly both feed the gesture detector and a delayed pressed state.
 */
package uk.co.rentarel.touchcalendar;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class DateCellView extends LinearLayout {
	private Time time;
	private GestureDetector gestureDetector;
	private Handler handler;
	private Runnable pressRunnable;
	
	public DateCellView(Context context, Time time) {
		super(context);
		handler = new Handler();
		pressRunnable = new LongPressRunnable(this);
		// Copied, so later changes to the caller's Time do not move this cell.
		this.time = new Time(time);
		gestureDetector = new GestureDetector(context, new GestureListener(this));
	}
	
	private void handleTouch(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			handler.removeCallbacks(pressRunnable);
			setPressed(false);
		} else if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getBackground() != null) {
				getBackground().setHotspot(event.getX(), event.getY());
			}
			// The press runnable fires 200 ms after a down; an up or cancel before then removes
			// it, and every up or cancel clears the pressed state.
			handler.postDelayed(pressRunnable, 200);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		handleTouch(event);
		// Returning false lets children keep receiving the events while the cell still watches
		// them.
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		handleTouch(event);
		// Returning true after ACTION_DOWN keeps the rest of the gesture coming to this cell.
		return true;
	}
	
	public Time getTime() {
		return time;
	}
	
	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return new DateCellContextMenuInfo(this);
	}
}
