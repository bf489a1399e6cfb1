/*
 * Fixed server addresses: a share-config query endpoint and the customer-service page loaded by
 * ActivityLianXiKeFu.
 */
package com.talveza.transport.util;

public class Urls {

	public static final String CONFIG_URL = "http://h5.app.example//bank/dis/prepose.action?corpCode=1111&channelCode=2222&transCode=EB204&funcType=shareConfig";
	public static final String SERVICE_URL = "http://h5.app.example/service";
}
