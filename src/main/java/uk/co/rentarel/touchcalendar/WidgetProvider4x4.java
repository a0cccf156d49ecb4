package uk.co.rentarel.touchcalendar;

/**
 * Widget provider for the 4x4 widget; all behaviour comes from {@link WidgetProvider}.
 */
public class WidgetProvider4x4 extends WidgetProvider {


}
