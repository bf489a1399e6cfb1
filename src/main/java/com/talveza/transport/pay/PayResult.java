/*
 * Extracts resultStatus from an Alipay result string and ignores the other fields; getResultStatus
 * is null when the string has no such field.
 */
package com.talveza.transport.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 支付宝返回: resultStatus={...};memo={...};result={...}
public class PayResult {

	/**
	 * The lazy match ends at the first "}" followed by ";" or the end of the string, so braces
	 * inside a value survive. In result={{"r":{"code":"10000"}}}, group 2 is
	 * {"r":{"code":"10000"}}. DOTALL lets values span newlines.
	 */
	private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;|$)", Pattern.DOTALL);
	private String resultStatus;

	public PayResult(String rawResult) {
		Matcher matcher = FIELD.matcher(rawResult);
		// If resultStatus appears more than once, the last occurrence wins.
		while (matcher.find()) {
			if (matcher.group(1).equals("resultStatus")) {
				resultStatus = matcher.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
