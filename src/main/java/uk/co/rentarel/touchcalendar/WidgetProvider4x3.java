package uk.co.rentarel.touchcalendar;

/**
 * Widget provider for the 4x3 widget; all behaviour comes from {@link WidgetProvider}.
 */
public class WidgetProvider4x3 extends WidgetProvider {

}
