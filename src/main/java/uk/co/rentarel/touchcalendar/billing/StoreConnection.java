package uk.co.rentarel.touchcalendar.billing;

import android.content.Context;

import com.android.vending.billing.StoreService;

/**
 * Asks the app store to buy a SKU for this app and reports the answer to a PurchaseListener.
 */
public class StoreConnection {
	private final Context context;
	public StoreConnection(Context context) {
		this.context = context;
	}
	public void purchase(String sku, PurchaseListener listener) throws BillingException {
		StoreService store = StoreService.bind(context);
		if (store == null)
			throw new BillingException("The store can't be reached");
		int response = store.purchase(context.getPackageName(), sku);
		boolean paid = response == StoreService.RESULT_OK;
		listener.onPurchaseFinished(new PurchaseResult(response, paid ? "Paid" : "Not paid"), paid ? new Purchase(sku) : null);
	}
}
