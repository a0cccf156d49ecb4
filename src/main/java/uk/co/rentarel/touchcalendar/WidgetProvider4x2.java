package uk.co.rentarel.touchcalendar;

/**
 * Widget provider for the 4x2 widget; all behaviour comes from {@link WidgetProvider}.
 */
public class WidgetProvider4x2 extends WidgetProvider {
   
	
}
