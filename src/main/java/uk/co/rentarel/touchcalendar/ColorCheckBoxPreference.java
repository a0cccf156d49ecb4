/*
 * A checkbox preference drawn with a custom layout whose swatch view is painted with a color set
 * by the caller each time the row is bound.
 */
package uk.co.rentarel.touchcalendar;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

import uk.co.rentarel.touchcalendar.trial.R;

public class ColorCheckBoxPreference extends CheckBoxPreference {
	private int color;
	
	public ColorCheckBoxPreference(Context context) {
		this(context, null);
	}
	
    public ColorCheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
    }
    
    public ColorCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout must contain a view with id color, or onBindView gets null and throws.
        setLayoutResource(R.layout.preference_color);
    }
    
    /**
     * Only stored here; the swatch shows it at the next onBindView, and until it is set the color
     * is 0, which is transparent.
     */
    public void setColor(int color) {
    	this.color = color;
    }
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		View selectedView = view.findViewById(R.id.color);
		selectedView.setBackgroundColor(color);
	}
}
