/*
 * Checks the in-app upgrade from both entry points, the disabled widget's tap and the options
 * menu's Upgrade item, against StoreService's static paid and reachable switches. setUp resets the
 * calendar fixtures and places one 4x2 widget, whose drawn views are read back later. Each test
 * then checks the upgrade status saved in AppSettings, the latest toast, the menu item's
 * visibility and which widget layout is drawn.
 */
package uk.co.rentarel.touchcalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.android.vending.billing.StoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import uk.co.rentarel.touchcalendar.billing.Purchase;
import uk.co.rentarel.touchcalendar.billing.PurchaseResult;
import uk.co.rentarel.touchcalendar.billing.StoreConnection;
import uk.co.rentarel.touchcalendar.trial.R;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	Application app;
	int widget;

	@Before
	public void setUp() {
		TestCalendar.setUp();
		app = RuntimeEnvironment.getApplication();
		widget = WidgetTest.place(WidgetProvider4x2.class, R.string.widget_4x2_label);
	}

	@After
	public void tearDown() {
		// The store flags are static and outlive a test, so they go back to unpaid and reachable;
		// otherwise a test that set paid would unlock the next one.
		StoreService.setPaid(false);
		StoreService.setReachable(true);
	}

	/** The options menu as Android builds it for the activity. */
	static Menu menu(CalendarActivity a) {
		// The PopupMenu only supplies an empty Menu to fill, so the items and their visibility
		// come from onCreateOptionsMenu itself.
		Menu menu = new PopupMenu(a, a.calendarView).getMenu();
		a.onCreateOptionsMenu(menu);
		return menu;
	}

	int status() {
		return AppSettings.getInstance(app).getUpgradeStatus();
	}

	View widgetView(int id) {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(id);
	}

	// Unpaid: the disabled widget's tap (UPGRADE) ends as a logged failure; nothing unlocks
	@Test
	public void unpaid() {
		widgetView(R.id.widget_disabled_layout).performClick();
		// The widget tap only queues an intent, so the activity is built from the intent it
		// started; that delivers the UPGRADE action.
		CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Idling lets the purchase finish before the log, status and toast are read.
		TestCalendar.idle();
		assertTrue(ShadowLog.getLogsForTag("Touch Calendar: Calendar Activity").stream().anyMatch(l -> l.msg.startsWith("Purchase failed")));
		assertEquals(0, status());
		assertNull(ShadowToast.getLatestToast());
		assertTrue(menu(a).findItem(R.id.menu_upgrade).isVisible());
		assertNotNull(widgetView(R.id.widget_disabled_layout));
	}

	// Paid: menu Upgrade -> toast, state 1, item hidden, reload done, the widget shows its weeks
	@Test
	public void paid() {
		StoreService.setPaid(true);
		CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		Menu menu = menu(a);
		assertTrue(a.onOptionsItemSelected(menu.findItem(R.id.menu_upgrade)));
		TestCalendar.idle();
		assertEquals(app.getString(R.string.upgrade_success_notice), ShadowToast.getTextOfLatestToast());
		assertEquals(1, status());
		assertFalse(menu.findItem(R.id.menu_upgrade).isVisible());
		assertFalse(a.reloading);
		assertNotNull(widgetView(R.id.widgetcell_1_6));
	}

	// Rules: another SKU or a failure result unlocks nothing; an unreachable store is caught and told
	@Test
	public void rules() throws Exception {
		CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		StoreService.setPaid(true);
		// The store answers paid here, but the SKU is not the upgrade's, so status must stay 0.
		new StoreConnection(a).purchase("other_sku", new PurchaseFinishedListener(a));
		// Result code 1 is a failure even with the upgrade's SKU, so nothing unlocks and no toast
		// appears.
		new PurchaseFinishedListener(a).onPurchaseFinished(new PurchaseResult(1, "Not paid"), new Purchase("full_version_upgrade"));
		assertEquals(0, status());
		assertNull(ShadowToast.getLatestToast());
		// With the store unreachable, bind gives null; the menu item must then show
		// upgrade_unavailable rather than fail, and status stays 0.
		StoreService.setReachable(false);
		a.onOptionsItemSelected(menu(a).findItem(R.id.menu_upgrade));
		assertEquals(app.getString(R.string.upgrade_unavailable), ShadowToast.getTextOfLatestToast());
		assertEquals(0, status());
	}
}
