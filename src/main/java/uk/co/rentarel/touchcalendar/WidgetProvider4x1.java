package uk.co.rentarel.touchcalendar;

/**
 * Widget provider for the 4x1 widget; all behaviour comes from {@link WidgetProvider}.
 */
public class WidgetProvider4x1 extends WidgetProvider {
		
}
