package uk.co.rentarel.touchcalendar.billing;

/** The store's answer to a purchase: response 0 means paid, any other is a failure. */
public class PurchaseResult {
	private final int response;
	private final String message;
	public PurchaseResult(int response, String message) {
		this.response = response;
		this.message = message;
	}
	public boolean isFailure() {
		return response != 0;
	}
	@Override
	public String toString() {
		return "PurchaseResult: " + message + " (response " + response + ")";
	}
}
