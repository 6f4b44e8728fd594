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

	final CordovaHost host = new CordovaHost();

	/** The args that JavaScript passes: one JSON string with the request, its keys and auth. */
	static String args(String... without) throws Exception {
		JSONObject json = new JSONObject().put("MerchantId", "M100").put("SERVICEID", "151")
				.put("RETURNURL", "https://example.com/r").put("Version", "1000").put("Amount", "250")
				.put("ClientRefID", "REF1").put("AuthKey", "auth-1").put("ClientId", "7")
				.put("encryptionkey", "0123456789abcdef").put("encryptionheaderkey", "fedcba9876543210");
		for (String key : without) {
			json.remove(key);
		}
		return new JSONArray().put(json.toString()).toString();
	}

	/** Runs the job through MainTransactionActivity and returns the decrypted request. */
	JSONObject transaction(String action, int requestCode) throws Exception {
		host.exec("FinoPlugin", action, args(), null);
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

	@Test
	public void errorDetails() throws Exception {
		// No AuthKey leaves HeaderData empty, and the transaction screen answers with ErrorDtls.
		host.exec("FinoPlugin", "withdraw", args("AuthKey"), null);
		JSONObject reply = host.reply();
		assertEquals("0", reply.getString("status"));
		String details = reply.getString("response");
		assertEquals(details.substring(0, details.indexOf('|')), reply.getString("value"));

		CordovaHost empty = new CordovaHost();
		empty.start("FinoPlugin", "withdraw", args());
		empty.cordova.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("ErrorDtls", ""));
		JSONObject emptyReply = empty.reply();
		assertEquals("0", emptyReply.getString("status"));
		assertEquals("Error found, Please retry", emptyReply.getString("value"));
		assertEquals("", emptyReply.getString("response"));
	}
}
