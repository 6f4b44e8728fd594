/*
 * Drives FinoPlugin's withdraw, enquiry and transactionstatus actions through CordovaHost and
 * checks the single JSON reply each one sends. When no reply is given, CordovaHost runs
 * MainTransactionActivity on the started intent, and that activity returns RequestData as
 * ClientResponse. A success reply whose response parses back to the request therefore shows the
 * full round trip. answer() skips the screen and feeds a chosen result straight into
 * cordova.onActivityResult.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FinoPluginTest {

	/**
	 * JUnit makes a new test-class instance for each test method, so each test gets its own host
	 * with no results and nothing started.
	 */
	final CordovaHost host = new CordovaHost();

	/** The args that JavaScript passes: one JSON string with the request, its keys and auth. */
	static String args(String... without) throws Exception {
		JSONObject json = new JSONObject().put("MerchantId", "M100").put("SERVICEID", "151")
				.put("RETURNURL", "https://example.com/r").put("Version", "1000").put("Amount", "250")
				.put("ClientRefID", "REF1").put("AuthKey", "auth-1").put("ClientId", "7")
				.put("encryptionkey", "0123456789abcdef").put("encryptionheaderkey", "fedcba9876543210");
		// Each named key is dropped, so args("encryptionkey") sends the same request without that
		// key.
		for (String key : without) {
			json.remove(key);
		}
		// JavaScript passes one argument, so the request object goes in as a string and is the
		// array's only element.
		return new JSONArray().put(json.toString()).toString();
	}

	/** Runs the job through MainTransactionActivity and returns the decrypted request. */
	JSONObject transaction(String action, int requestCode) throws Exception {
		host.exec("FinoPlugin", action, args(), null);
		// Each action starts the screen with its own request code: withdraw 1, enquiry 2,
		// transactionstatus 3.
		assertEquals(requestCode, host.started.requestCode);
		JSONObject reply = host.reply();
		assertEquals("1", reply.getString("status"));
		assertEquals("Successfull", reply.getString("value"));
		JSONObject request = new JSONObject(reply.getString("response"));
		assertEquals("M100", request.getString("MerchantId"));
		assertEquals("REF1", request.getString("ClientRefID"));
		return request;
	}

	@Test
	public void withdraw() throws Exception {
		assertEquals("250", transaction("withdraw", 1).getString("Amount"));
	}

	@Test
	public void enquiry() throws Exception {
		assertEquals("250", transaction("enquiry", 2).getString("Amount"));
	}

	@Test
	public void transactionStatusSendsAmountZero() throws Exception {
		assertEquals("0", transaction("transactionstatus", 3).getString("Amount"));
	}

	@Test
	public void noEncryptionKeyRepliesStatus2() throws Exception {
		host.exec("FinoPlugin", "withdraw", args("encryptionkey"), null);
		assertNull(host.started);
		JSONObject reply = host.reply();
		assertEquals("2", reply.getString("status"));
		assertEquals("Problem in Service, Please Retry!", reply.getString("value"));
	}

	/** The reply to the transaction screen's answer to a withdraw. */
	static JSONObject answer(int resultCode, Intent data) throws Exception {
		// A fresh host per call keeps each answer's results apart, since errorDetails calls this
		// three times.
		CordovaHost host = new CordovaHost();
		host.start("FinoPlugin", "withdraw", args());
		// Request code 1 is the one withdraw starts with, so the plugin takes this as the
		// withdraw's result.
		host.cordova.onActivityResult(1, resultCode, data);
		return host.reply();
	}

	@Test
	public void errorDetails() throws Exception {
		JSONObject reply = answer(Activity.RESULT_OK, new Intent().putExtra("ErrorDtls", "Invalid request|E001"));
		assertEquals("0", reply.getString("status"));
		// Only the text before the '|' becomes the value, while response keeps the whole ErrorDtls
		// string.
		assertEquals("Invalid request", reply.getString("value"));
		assertEquals("Invalid request|E001", reply.getString("response"));

		JSONObject emptyReply = answer(Activity.RESULT_OK, new Intent().putExtra("ErrorDtls", ""));
		assertEquals("0", emptyReply.getString("status"));
		assertEquals("Error found, Please retry", emptyReply.getString("value"));
		assertEquals("", emptyReply.getString("response"));
		// The user backs out of the transaction screen
		assertEquals(emptyReply.toString(), answer(Activity.RESULT_CANCELED, null).toString());
	}
}
