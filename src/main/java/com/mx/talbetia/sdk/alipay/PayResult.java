/*
 * Splits the raw answer on semicolons and keeps only the text between the braces of the
 * resultStatus part, which getResultStatus returns; every other part is ignored.
 */
package com.mx.talbetia.sdk.alipay;

/**
 * Alipay's answer "resultStatus={9000};memo={...};result={...}" taken apart.
 */
public class PayResult {

	private String resultStatus = "";

	public PayResult(String rawResult) {
		// String.valueOf turns a null answer into "null", so no part matches and the status stays
		// empty instead of throwing.
		for (String part : String.valueOf(rawResult).split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				// Cuts off the prefix and the closing brace: "resultStatus={9000}" gives "9000".
				// If several parts match, the last one wins.
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
