package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (the real one needs its own resources and the Alipay app
 * or its web page): every payment ends unpaid, as when the user leaves Alipay without paying.
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Answers in Alipay's result form, always "6001" (not paid). */
	public String pay(String payInfo, boolean isShowPayLoading) {
		// Both arguments are ignored here, while Alipay's PayTask starts a real payment from
		// payInfo.
		return "resultStatus={6001};memo={Alipay is not available here};result={}";
	}
}
