package uk.co.rentarel.touchcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A FrameLayout that scrolls its one child both ways, by drag and by fling.
 */
public class TwoWayScrollView extends FrameLayout {
	private OverScroller scroller;
	private VelocityTracker velocityTracker;
	private float lastX, lastY;
	private boolean dragging;
	private int touchSlop, maxFling;

	public TwoWayScrollView(Context context) {
		super(context);
		init();
	}

	public TwoWayScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TwoWayScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		scroller = new OverScroller(getContext());
		ViewConfiguration config = ViewConfiguration.get(getContext());
		touchSlop = config.getScaledTouchSlop();
		maxFling = config.getScaledMaximumFlingVelocity();
	}

	/** Moves the scroller's position without animating, so a fling goes on from there. */
	public void setScrollerPosition(int x, int y) {
		scroller.startScroll(x, y, 0, 0, 0);
		scroller.abortAnimation();
	}

	private int maxScrollX() {
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - getWidth());
	}

	private int maxScrollY() {
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - getHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop)
				dragging = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int x = Math.max(0, Math.min(maxScrollX(), getScrollX() + (int) (lastX - ev.getX())));
			int y = Math.max(0, Math.min(maxScrollY(), getScrollY() + (int) (lastY - ev.getY())));
			scrollTo(x, y);
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000, maxFling);
			scroller.fling(getScrollX(), getScrollY(), -(int) velocityTracker.getXVelocity(), -(int) velocityTracker.getYVelocity(),
					0, maxScrollX(), 0, maxScrollY());
			postInvalidateOnAnimation();
			// fall through
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}
}
