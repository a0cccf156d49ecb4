package uk.co.rentarel.touchcalendar.billing;

/** A purchase the store has confirmed as paid. */
public class Purchase {
	private final String sku;
	public Purchase(String sku) {
		this.sku = sku;
	}
	public String getSku() {
		return sku;
	}
}
