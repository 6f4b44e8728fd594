// Stand-in for the Fino SDK's Utils (served by no registry here): only the member the plugin calls.
package com.finopaytech.finosdk.helpers;

public class Utils {

	/** Drops the line breaks that Base64.DEFAULT puts into encrypted data. */
	public static String replaceNewLine(String text) {
		return text.replaceAll("[\r\n]", "");
	}
}
