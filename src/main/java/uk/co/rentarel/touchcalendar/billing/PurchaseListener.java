package uk.co.rentarel.touchcalendar.billing;

public interface PurchaseListener {
	/** purchase is null unless the result is a success. */
	void onPurchaseFinished(PurchaseResult result, Purchase purchase);
}
