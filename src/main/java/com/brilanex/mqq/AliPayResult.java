package com.brilanex.mqq;

/** reads Alipay's answer: resultStatus={…};memo={…};result={…} (the memo is not read) */
public class AliPayResult {
	private String resultStatus = "";
	private String result = "";

	public AliPayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = value(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = value(part, "result");
			}
		}
	}

	private static String value(String part, String key) {
		String s = part.substring(key.length() + "={".length());
		return s.endsWith("}") ? s.substring(0, s.length() - 1) : s;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
