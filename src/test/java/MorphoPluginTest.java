/*
 * Drives MorphoPlugin's availability and capture actions through CordovaHost, with the RD service
 * package as the first argument. A non-null device object makes CordovaHost install that package
 * and answer the started intent under RESULT_OK with the object's keys as string extras. Each test
 * picks the extras and checks the single reply. Calls made through start alone install nothing
 * unless the test does, which is how the unavailable path is reached.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MorphoPluginTest {

	static final String INFO = "[\"com.mantra.rdservice\"]";
	/**
	 * The Java escapes leave JSON-escaped quotes, so the second argument parses to <PidOptions
	 * ver="1.0"/>, which capture forwards as the PID_OPTIONS extra.
	 */
	static final String CAPTURE = "[\"com.scl.rdservice\",\"<PidOptions ver=\\\"1.0\\\"/>\"]";

	static JSONObject reply(String action, String args, JSONObject device) throws Exception {
		CordovaHost host = new CordovaHost();
		// Every caller passes a non-null device, so the package is always installed before the
		// call.
		host.exec("MorphoPlugin", action, args, device);
		return host.reply();
	}

	@Test
	public void availability() throws Exception {
		CordovaHost host = new CordovaHost();
		host.exec("MorphoPlugin", "availability", INFO,
				new JSONObject().put("DEVICE_INFO", "<DeviceInfo/>").put("RD_SERVICE_INFO", "<RDService/>"));
		assertEquals("in.gov.uidai.rdservice.fp.INFO", host.started.intent.getAction());
		assertEquals("com.mantra.rdservice", host.started.intent.getPackage());
		assertEquals(1, host.started.requestCode);
		// The reply renames the extras: DEVICE_INFO becomes deviceInfo and RD_SERVICE_INFO becomes
		// rdServiceInfo.
		JSONObject reply = host.reply();
		assertEquals("1", reply.getString("status"));
		assertEquals("DeviceInfo found", reply.getString("value"));
		assertEquals("<DeviceInfo/>", reply.getString("deviceInfo"));
		assertEquals("<RDService/>", reply.getString("rdServiceInfo"));
	}

	@Test
	public void capture() throws Exception {
		CordovaHost host = new CordovaHost();
		host.exec("MorphoPlugin", "capture", CAPTURE, new JSONObject().put("PID_DATA", "<PidData/>"));
		assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", host.started.intent.getAction());
		assertEquals("com.scl.rdservice", host.started.intent.getPackage());
		assertEquals("<PidOptions ver=\"1.0\"/>", host.started.intent.getStringExtra("PID_OPTIONS"));
		assertEquals(2, host.started.requestCode);
		JSONObject reply = host.reply();
		assertEquals("1", reply.getString("status"));
		assertEquals("Data found", reply.getString("value"));
		assertEquals("<PidData/>", reply.getString("rdServiceResponse"));
	}

	@Test
	public void rdServiceNotAvailable() throws Exception {
		// The first two targets are not installed and the last two name com.unknown, so no call
		// may start an activity.
		for (String[] call : new String[][] {{"availability", INFO}, {"capture", CAPTURE},
				{"availability", "[\"com.unknown\"]"}, {"capture", "[\"com.unknown\",\"<PidOptions/>\"]"}}) {
			CordovaHost host = new CordovaHost();
			// An installed RD app that an unlisted package must not reach
			host.installRdService("com.secugen.rdservice");
			host.start("MorphoPlugin", call[0], call[1]);
			assertNull(host.started);
			JSONObject reply = host.reply();
			assertEquals("2", reply.getString("status"));
			assertEquals("RDService Not Available", reply.getString("value"));
		}
	}

	@Test
	public void deviceFlags() throws Exception {
		JSONObject dnc = new JSONObject().put("DNC", "true");
		JSONObject dnr = new JSONObject().put("DNR", "true");
		JSONObject notConnected = reply("capture", CAPTURE, dnc);
		assertEquals("2", notConnected.getString("status"));
		assertEquals("Device not connected", notConnected.getString("value"));
		JSONObject notRegistered = reply("capture", CAPTURE, dnr);
		assertEquals("2", notRegistered.getString("status"));
		// The expected text keeps its leading space exactly as the reply carries it.
		assertEquals(" Device not registered", notRegistered.getString("value"));
		// Availability reports either flag with the same text.
		assertEquals("DeviceInfo Error", reply("availability", INFO, dnc).getString("value"));
		assertEquals("DeviceInfo Error", reply("availability", INFO, dnr).getString("value"));
		// DNC is checked first
		assertEquals("Device not connected", reply("capture", CAPTURE, dnc.put("DNR", "true")).getString("value"));
	}

	@Test
	public void noExtrasIsInvalidResponse() throws Exception {
		for (String[] call : new String[][] {{"availability", INFO}, {"capture", CAPTURE}}) {
			CordovaHost host = new CordovaHost();
			host.exec("MorphoPlugin", call[0], call[1], new JSONObject());
			assertEquals(1, host.results.size());
			// This message is a plain string, not JSON, so reply() would fail to parse it and
			// getStrMessage reads it instead.
			assertEquals("Invalid response found", host.results.get(0).getStrMessage());
		}
	}
}
