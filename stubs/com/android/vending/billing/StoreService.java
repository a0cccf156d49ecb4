// Stand-in for Google Play's in-app billing store, a host service: every purchase answers not paid unless a test sets it paid.
package com.android.vending.billing;

import android.content.Context;

public final class StoreService {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	private static boolean paid;
	private static boolean reachable = true;

	private StoreService() {
	}

	/** Only a test's own call makes the store answer paid. */
	public static void setPaid(boolean p) {
		paid = p;
	}

	/** Only a test's own call makes the store unreachable. */
	public static void setReachable(boolean r) {
		reachable = r;
	}

	/** Returns null when the store can't be reached. */
	public static StoreService bind(Context context) {
		return reachable ? new StoreService() : null;
	}

	/** Answers RESULT_OK only when a test has set paid, else RESULT_USER_CANCELED (not paid). */
	public int purchase(String packageName, String sku) {
		return paid ? RESULT_OK : RESULT_USER_CANCELED;
	}
}
