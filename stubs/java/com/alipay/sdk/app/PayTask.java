/* Stand-in for the Alipay SDK (not served). */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Payment is not rebuilt: pay answers unpaid (resultStatus 6001, cancelled) for every order. Only
 * a test's own call may set another answer through answer.
 */
public class PayTask {
	public static String answer = "resultStatus={6001};memo={cancelled};result={}";
	public static String lastOrder = null;

	/**
	 * The activity is ignored; unlike the SDK, no payment page opens.
	 */
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		lastOrder = orderInfo;
		return answer;
	}
}
