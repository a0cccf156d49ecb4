package uk.co.rentarel.touchcalendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

/**
 * An extension to {@link TwoWayScrollView} that zooms its contents by resizing the layout
 * parameters of its only child.
 */
public class ZoomView extends TwoWayScrollView {
	/** Whether the scroll position of the view is kept within the valid range. */
	private boolean clampScrollEnabled = true;
	/** Detects and handles pinch/zoom gestures and notifies of any scale changes. */
	private ScaleGestureDetector scaleDetector;
	private boolean zoomEnabled = true;
	/** Stored scale of the contents. */
	private double zoomLevel = 1;
	
	private double zoomIncrement = 1.4;
	/** Max allowable scale of the contents. */
	private double maxZoom = Double.MAX_VALUE;
	/** Min allowable scale of the contents. */
	private double minZoom = 0;
	/** Color to use for overscroll fading */
	private int fadeColor = Color.WHITE;
	
	/**
	 * Scale being applied while {@code applyZoom} runs; 1 otherwise.
	 */
	private double pendingScale = 1;
	
	private ZoomLayoutListener layoutListener;
	private ZoomChangeListener zoomListener;
	/**
	 * While true, touch events go only to the scale detector and not to scrolling. It is reset on
	 * up or cancel.
	 */
	boolean touchConsumed;

	/**
	 * Determine a valid x or y position, given a scroll position, view dimension, and content
	 * dimension. This ensures that the content fills the view, but is never scrolled past that.
	 *
	 * @param pos         The scroll position within the contained view. If {@code pos < 0}, this
	 *                    simply returns {@code 0} to ensure that as user zooms, the area at {@code x
	 *                    = 0} remains on the left or at the top.
	 * @param viewSize    The size of the view
	 * @param contentSize The size of the contained view
	 * @return A valid scroll position. This will return {@code 0} before scrolling past the
	 * left/top and will prevent scrolling past the right/bottom.
	 */
	private int clampPosition(int pos, int viewSize, int contentSize) {
		// Example: view 300, content 800 and pos 600 gives 500, the last position that still fills
		// the view.
		if (viewSize >= contentSize || pos < 0) {
			pos = 0;
		} else if (pos + viewSize > contentSize) {
			pos = contentSize - viewSize;
		}
		return pos;
	}

	/**
	 * Bounds a zoom increment/decrement, specified as {@code x - current zoom}, to the lower and
	 * upper zoom levels that have been set as well as scaling by the existing zoom factor.
	 *
	 * @param zoomBy A zoom increment or decrement. (e.g. {@code zoomBy = .5d} returns a new
	 *               value representing a 50% zoom level increase for the current scale.
	 * @return A bounded zoom increment.
	 */
	private double clampZoom(double zoomBy) {
		//clamp zoom to set parameters
		if (zoomLevel * zoomBy > maxZoom) { //too fully zoomed in
			// Example: level 2, maxZoom 3 and zoomBy 2 gives 1.5, so the result lands exactly on
			// 3.
			zoomBy = maxZoom / zoomLevel;
		} else if (zoomLevel * zoomBy < minZoom ) { //too far zoomed out
			zoomBy = minZoom / zoomLevel;
		}
		return zoomBy;
	}
	
	private void createScaleDetector() {
		scaleDetector = new ScaleGestureDetector(getContext(), new ZoomGestureListener(this));
	}
	
	private void initZoom(){
		createScaleDetector();
	}
	
	
	
	public ZoomView(Context context) {
		super(context);
		initZoom();
	}

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initZoom();
	}

	public ZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initZoom();
	}

	public void zoomToCenter(double zoomLevel) {
		// The argument is applied as a factor on the current level, not as an absolute level.
		zoomAtScrollPosition(getWidth()/2, getHeight()/2, zoomLevel);
	}
	
	public void zoomAt (int x, int y, double zoomPercent) {
		double zoomLevel = clampZoom(zoomPercent);
		// The scroll target is the given point scaled by the clamped factor.
		applyZoom((int) (x * zoomLevel), (int) (y * zoomLevel), zoomLevel);
	}
	
	protected void notifyZoomChanged(double scale){
		if (zoomListener!=null) zoomListener.onZoomChanged(this, scale);
	}
	
	/**
	 * Increase or decrease the scale of the contents around the given point.
	 *
	 * @param zoomPercent A scale modifier. If greater than 1 this increases the current scale by
	 *                    the supplied fraction. If less than one this decreases.
	 */
	public void zoomAtScrollPosition(int xCenter, int yCenter, double zoomPercent) {
		double zoomLevel = clampZoom(zoomPercent);
		//work out new location based on current + increased size
		int nextX= (int) ((getScrollX()+xCenter)*zoomLevel - xCenter);
		//work out new location based on current + increased size
		int nextY= (int) ((getScrollY()+yCenter)*zoomLevel - yCenter);
				
		applyZoom(nextX, nextY, zoomLevel);
	}

	
	public double getZoomLevel(){
		return this.zoomLevel;
	}
	
	/**
	 * Calls super directly so that internal scrolls bypass the clamp in the scrollTo override.
	 */
	public void scrollToPosition(int x, int y){
		super.scrollTo(x, y);
	}
	
	public void applyZoom (int nextX, int nextY, double zoomPercent){
		//bounds check the x value
		//only certain ranges can be scrolled to by scrollTo:
		//x: 0 <= x <= totalWidth - innerWidth
		
		if ((this.getChildCount() != 0)) {	
			double zoomLevel = clampZoom(zoomPercent);
			// Listeners can read the in-flight factor through getPendingScale until it is reset to
			// 1 at the end.
			pendingScale=zoomLevel;
			View child=this.getChildAt(0);		
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// The child must have pixel sizes in its layout params; negative constants would be
			// scaled as plain numbers.
			int width  = Math.round((float) (params.width * zoomLevel)); //if large, truncate the input to float
            int height = Math.round((float) (zoomLevel * params.height));
			
			final int parentWidth = (getWidth() - getPaddingRight() - getPaddingLeft());
            final int parentHeight = (getHeight() - getPaddingBottom() - getPaddingTop());
			
			// The factor is recomputed from the rounded width so the stored level matches the real
			// size. Example: 333*1.5 = 499.5 rounds to 500, which gives 500/333, about 1.5015.
			zoomPercent = (double) width / params.width;
	        params.width = width;
	        params.height = height;
	        child.setLayoutParams(params);
	        this.zoomLevel = this.zoomLevel*zoomPercent;
	        
	        // Only x is clamped here; y is passed through unchanged.
	        if (clampScrollEnabled) nextX= clampPosition(nextX, parentWidth, params.width);
		} 
		scrollToPosition(nextX, nextY);
		setScrollerPosition(nextX, nextY);	
		
		// Listeners receive the factor that was applied, not the absolute level. With no child it
		// is the requested factor, unclamped.
		notifyZoomChanged(zoomPercent);
		pendingScale = 1;
	}




	/**
	 * Get the max zoom level that the view can zoom in to
	 * @return The max zoom level
	 */
	public double getMaxZoomLevel() {	
		return maxZoom;
	}
	
	public double getPendingScale(){
		return pendingScale;
	}
	
	@Override
	public int getSolidColor() {
        // White means no custom colour, so the platform's solid colour is used.
        if (fadeColor == Color.WHITE) return super.getSolidColor();
        return fadeColor;
    }


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {	
		scaleDetector.onTouchEvent(ev);
		// Once a pinch is in progress the gesture is intercepted so children stop receiving it.
		if (scaleDetector.isInProgress()) return true;
		return super.onInterceptTouchEvent(ev);
	}
	
	
	@SuppressLint("WrongCall")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if (layoutListener!= null) layoutListener.onViewLayout(this);
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		//handle the pinch zoom
		scaleDetector.onTouchEvent(ev);
		if (!touchConsumed) {
			super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			touchConsumed = false;
		}
		
		// Always returns true so later events of the gesture keep arriving.
		return true;
	}

	@Override
	public void scrollTo(int x, int y) {
		// Only x is clamped, using the child's layout width.
		if (clampScrollEnabled && (getChildCount() != 0 )) {
			View v = getChildAt(0);		
			ViewGroup.LayoutParams params = v.getLayoutParams();
			final int parentWidth = (getWidth() - getPaddingRight() - getPaddingLeft());
			x = clampPosition(x, parentWidth, params.width);
		} 
		scrollToPosition(x, y);
	}

	/**
	 * Allows is to specify the width regardless of the phone's resolution
	 * this code should be used on a child scrollView after it has been inflated
	 * @param width DP width
	 * @param height DP height
	 */
	public void setChildDipSize(int width, int height){
		if (this.getChildCount() != 0) {	
			View child=this.getChildAt(0);		
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// Converts dp to pixels, e.g. 200 dp at density 2.0 becomes 400 px.
			int newWidth  = (int) (width * getResources().getDisplayMetrics().density);
            int newHeight = (int) (height * getResources().getDisplayMetrics().density);		
			params.width = newWidth;
	        params.height = newHeight;
	        child.setLayoutParams(params);
			zoomLevel = 1; //the new size is the 1:1 zoom level
			notifyZoomChanged(1.0);
	        
		}
	}


	/**
	 * Set the color to use for overscroll fading.
	 *
	 * @param color The color.
	 */
	public void setFadeColor(int color) {
		this.fadeColor = color;
	}

	/**
	 * Sets the lowest zoom so maxHeight fits the view. Example: level 1, height 500 and maxHeight
	 * 1000 give minZoom 0.5.
	 */
	public void setMaxVisibleCurrentHeight (int maxHeight){
		//set the minZoom level to whatever is view area vs desired height
		minZoom=zoomLevel*((double)this.getHeight()/maxHeight);
	}
	
	public void setMaxVisibleCurrentWidth (int maxWidth){
		//set the minZoom level to whatever is view area vs desired width
		minZoom=zoomLevel*((double)this.getWidth()/maxWidth);
	}
	
	
	
	/**
	 * Sets the highest zoom, e.g. level 1, height 500 and 250 give maxZoom 2.
	 */
	public void setMinVisibleCurrentHeight (int minHeight){
		//set the maxZoom level to whatever is view area vs desired height
		maxZoom=zoomLevel*((double)this.getHeight()/minHeight);
	}
	
	public void setMinVisibleCurrentWidth (int minWidth){
		//set the maxZoom level to whatever is view area vs desired width
		maxZoom=zoomLevel*((double)this.getWidth()/minWidth);
	}
	
	public void setMaxZoomLevel(double zoomLevel){
		this.maxZoom = zoomLevel;
	}
	
	public void setOnLayoutListener(ZoomLayoutListener layoutListener){
		this.layoutListener=layoutListener;		
	}
	
	/**
	 * Set the {@link ZoomChangeListener} to use for zoom changes events.
	 *
	 * @param zoomListener The listener.
	 */
	public void setOnZoomListener(ZoomChangeListener zoomListener) {
		this.zoomListener = zoomListener;
	}

	
	public void setZoomIncrement(double zoomIncrement){
		this.zoomIncrement=zoomIncrement;
	}
	
}
