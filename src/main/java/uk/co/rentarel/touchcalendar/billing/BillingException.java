/*
 * Checked exception for billing errors, with or without a message.
 */
package uk.co.rentarel.touchcalendar.billing;

public class BillingException extends Exception {
	public BillingException(){
		super();
	}
	
	public BillingException(String message) {
		super(message);
	}

}
