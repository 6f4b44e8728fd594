import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Xml;

import androidx.appcompat.app.AppCompatActivity;

import com.finopaytech.finosdk.activity.MainTransactionActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.xmlpull.v1.XmlPullParser;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Cordova app's part, under Robolectric: the activity and Cordova's own CordovaInterfaceImpl,
 * the plugin made from plugin.xml, a CallbackContext standing for the JavaScript side, and the
 * started activity's answer handed back through cordova.onActivityResult. The RD service app named
 * in args[0] is installed only when a reply (its result extras) is given.
 *
 * mvn -q test -Dtest=CordovaHost -Dservice=... -Daction=... -Dargs='[...]' [-Dreply='{...}']
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaHost {

	final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
	final CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity);
	final List<PluginResult> results = new ArrayList<>();
	IntentForResult started;

	@Test
	public void run() throws Exception {
		String reply = System.getProperty("reply");
		exec(System.getProperty("service"), System.getProperty("action"), System.getProperty("args"),
				reply == null ? null : new JSONObject(reply));
	}

	/** Runs one cordova.exec(ok, fail, service, action, args) and the activity that it starts. */
	void exec(String service, String action, String args, JSONObject reply) throws Exception {
		if (reply != null) {
			installRdService(new JSONArray(args).getString(0));
		}
		start(service, action, args);
		if (started == null) {
			return;
		}
		if (reply == null) {
			Activity transaction = Robolectric.buildActivity(MainTransactionActivity.class, started.intent).setup().get();
			cordova.onActivityResult(started.requestCode, shadowOf(transaction).getResultCode(),
					shadowOf(transaction).getResultIntent());
			return;
		}
		Intent data = new Intent();
		for (Iterator<String> keys = reply.keys(); keys.hasNext();) {
			String key = keys.next();
			data.putExtra(key, reply.getString(key));
		}
		cordova.onActivityResult(started.requestCode, Activity.RESULT_OK, data);
	}

	/** The plugin's execute, as Cordova's PluginManager calls it, and the activity that it started. */
	void start(String service, String action, String args) throws Exception {
		plugin(service).execute(action, args, new CallbackContext(service + action, null) {
			@Override
			public void sendPluginResult(PluginResult result) {
				System.out.println("result: " + result.getMessage());
				results.add(result);
			}
		});
		started = shadowOf(activity).getNextStartedActivityForResult();
		if (started != null) {
			System.out.println("started: " + started.intent + " " + started.intent.getExtras() + " code " + started.requestCode);
		}
	}

	/** Makes the plugin of the service from plugin.xml, as Cordova does. */
	CordovaPlugin plugin(String service) throws Exception {
		XmlPullParser xml = Xml.newPullParser();
		xml.setInput(new FileReader("plugin.xml"));
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(xml);
		for (PluginEntry entry : parser.getPluginEntries()) {
			if (entry.service.equals(service)) {
				CordovaPlugin plugin = (CordovaPlugin) Class.forName(entry.pluginClass).newInstance();
				plugin.privateInitialize(service, cordova, null, null);
				return plugin;
			}
		}
		throw new IllegalArgumentException("No feature " + service + " in plugin.xml");
	}

	/** An RD service app on the phone: one activity answering the INFO and CAPTURE intents. */
	void installRdService(String packageName) throws Exception {
		ComponentName component = new ComponentName(packageName, packageName + ".RDServiceActivity");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
		for (String action : new String[] {"in.gov.uidai.rdservice.fp.INFO", "in.gov.uidai.rdservice.fp.CAPTURE"}) {
			IntentFilter filter = new IntentFilter(action);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
		}
	}

	/** The only reply sent to JavaScript, as JSON. */
	JSONObject reply() throws Exception {
		if (results.size() != 1) {
			throw new AssertionError(results.size() + " replies");
		}
		return new JSONObject(results.get(0).getMessage());
	}
}
