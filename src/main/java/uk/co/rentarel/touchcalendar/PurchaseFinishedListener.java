/*
 * Handles the billing result of a purchase. A failure is only logged. A successful full version
 * upgrade shows a notice, marks the activity as reloading, records upgrade state 1 in the app
 * settings, refreshes the views and tells the activity the upgrade is done. Other successful items
 * are ignored.
 */
package uk.co.rentarel.touchcalendar;

import android.util.Log;
import android.widget.Toast;

import uk.co.rentarel.touchcalendar.billing.Purchase;
import uk.co.rentarel.touchcalendar.billing.PurchaseListener;
import uk.co.rentarel.touchcalendar.billing.PurchaseResult;
import uk.co.rentarel.touchcalendar.trial.R;

class PurchaseFinishedListener implements PurchaseListener {
	final CalendarActivity activity;
	PurchaseFinishedListener(CalendarActivity a) {
		activity = a;
	}
    @Override
    public void onPurchaseFinished(PurchaseResult result, Purchase purchase) {
            if (result.isFailure()) {
               Log.d("Touch Calendar: Calendar Activity", "Purchase failed: " + result);
            } else if (purchase.getSku().equals("full_version_upgrade")) {
            	Toast.makeText(activity, activity.getString(R.string.upgrade_success_notice), Toast.LENGTH_LONG).show();
            	activity.reloading = true;	
            	AppSettings.getInstance(activity).setUpgradeState(1);
            	activity.refreshViews();
				activity.onUpgradeComplete();
            } 
        }
}
