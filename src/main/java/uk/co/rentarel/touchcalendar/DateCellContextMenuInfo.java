package uk.co.rentarel.touchcalendar;

import android.view.ContextMenu;

/** Tells the context menu which day cell it was opened on. */
class DateCellContextMenuInfo implements ContextMenu.ContextMenuInfo {
	final DateCellView view;
	DateCellContextMenuInfo(DateCellView v) {
		view = v;
	}
}
