// Stand-in for Alipay's SDK: never reaches Alipay and answers unpaid (6001);
// only a test's own call may set resultStatus to 9000.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={" + resultStatus + "};memo={};result={}";
	}
}
