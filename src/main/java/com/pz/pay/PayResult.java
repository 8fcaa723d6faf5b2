package com.pz.pay;

/**
 * The answer of the Alipay client, text of the form
 * resultStatus={9000};memo={...};result={...}.
 * resultStatus: "9000" paid, "8000" still being confirmed, anything else failed or cancelled.
 */
public class PayResult {

	/**
	 * Both fields stay "" for a null input or a missing key, so the getters never return null.
	 */
	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * The text between "key={" and the "}" that ends the field; "" when the key is missing.
	 */
	private static String getValue(String raw, String key) {
		// The key must start the text or follow a ";". This keeps a key from matching inside
		// another field's value.
		String prefix = key + "={";
		int start;
		if (raw.startsWith(prefix)) {
			start = 0;
		} else {
			start = raw.indexOf(";" + prefix);
			if (start < 0) {
				return "";
			}
			// Skips the ";" so start points at the key.
			start++;
		}
		start += prefix.length();
		// A field ends at the first "};" after its start. Example: for
		// "resultStatus={9000};memo={}" the value runs from 14 to 18 and gives "9000". A value
		// that itself holds "};" is cut there.
		int end = raw.indexOf("};", start);
		if (end < 0) {
			// The last field has no ";" after it, so it ends at the last "}".
			end = raw.lastIndexOf('}');
		}
		if (end < start) {
			return "";
		}
		return raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};result={" + result + "}";
	}
}
