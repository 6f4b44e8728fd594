/*
 * Connects a Cordova app to a UIDAI RD service fingerprint app. "availability" sends the
 * in.gov.uidai.rdservice.fp.INFO intent and "capture" sends fp.CAPTURE with the caller's PID
 * options, each aimed at one of six allowed packages. execute picks the package from args[0],
 * keeps the CallbackContext in callback, and starts the activity for result with request code 1 or
 * 2. onActivityResult reads the returned extras for that code and answers through callback. Every
 * outcome goes to the success callback, either as a JSON object with status and value or, when no
 * extras come back, as the plain string "Invalid response found".
 */
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MorphoPlugin extends CordovaPlugin {

	public static final String TAG = "Morpho Plugin";
	public static PluginResult mPluginResult;
	public static Context mContext;
	public static Activity mActivity;
	private static String ClientId;
	/**
	 * Replaced on each execute, so if a second call arrives before the first result, both results
	 * reply to the newer caller.
	 */
	public CallbackContext callback = null;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (action != null) {
			callback = callbackContext;
			if (action.equals("availability")) {
				// Intent action for the device info query. setPackage below restricts it to one
				// provider, so only the chosen RD app can receive it.
				Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
				String packageNameString = args.getString(0);
				Log.v(TAG ,"MorphoPlugin Method Name:"+action);
				Log.v(TAG ,"RDservice Package Name:"+packageNameString);
				
				// The caller's string must match one of these six names exactly, and the same
				// literal is passed to setPackage.
				if (packageNameString.equals("com.scl.rdservice")) { 
					intent.setPackage("com.scl.rdservice"); 
				  }else if (packageNameString.equals("com.mantra.rdservice")) { 
					intent.setPackage("com.mantra.rdservice"); 
				  } else if (packageNameString.equals("com.precision.pb510.rdservice")) { 
					  intent.setPackage("com.precision.pb510.rdservice"); 
				  } else if (packageNameString.equals("com.secugen.rdservice")) { 
					  intent.setPackage("com.secugen.rdservice"); 
				   }else if (packageNameString.equals("com.nextbiometrics.rdservice")) { 
					  intent.setPackage("com.nextbiometrics.rdservice"); 
				   }else if (packageNameString.equals("com.acpl.registersdk")) { 
					intent.setPackage("com.acpl.registersdk"); 
			         }else {
					// An unlisted package gets a status "2" reply here, and no app is started.
					JSONObject checkparam = new JSONObject();
					checkparam.put("status", "2");
					checkparam.put("value", "RDService Not Available");
					callback.success(checkparam);
					return true;
				}
				Log.v(TAG, "MorphoPlugin call activity:" +cordova.getActivity());
				PackageManager packageManager = cordova.getActivity().getPackageManager();
				// Returns null when the chosen package is not installed or does not handle the
				// INFO action, and the reply is then status "2".
				if (intent.resolveActivity(packageManager) != null) {
					cordova.setActivityResultCallback(this);
					// Request code 1 marks an availability query.
					cordova.getActivity().startActivityForResult(intent, 1);
				} else {
					Log.v(TAG, "No Intent available to handle action");
					JSONObject deviceold = new JSONObject();
					deviceold.put("status", "2");
					deviceold.put("value", "RDService Not Available");
					callback.success(deviceold);
				}
			} else if (action.equals("capture")) {
				// Same package check as availability. args[1] is read only after the package
				// passes, so an unlisted package with no second argument still gets the status "2"
				// reply rather than a JSONException.
				String packageNameStringCapture = args.getString(0);
				Intent captureIntent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
				Log.v(TAG ,"MorphoPlugin Capture Method Name:"+action);
				Log.v(TAG ,"RDservice Capture Package Name:"+packageNameStringCapture);
				if (packageNameStringCapture.equals("com.scl.rdservice")) { 
					captureIntent.setPackage("com.scl.rdservice"); 
				  }else if (packageNameStringCapture.equals("com.mantra.rdservice")) { 
					  captureIntent.setPackage("com.mantra.rdservice"); 
				  } else if (packageNameStringCapture.equals("com.precision.pb510.rdservice")) { 
					captureIntent.setPackage("com.precision.pb510.rdservice"); 
				  } else if (packageNameStringCapture.equals("com.secugen.rdservice")) { 
					captureIntent.setPackage("com.secugen.rdservice"); 
				   }else if (packageNameStringCapture.equals("com.nextbiometrics.rdservice")) { 
					captureIntent.setPackage("com.nextbiometrics.rdservice"); 
				   }else if (packageNameStringCapture.equals("com.acpl.registersdk")) { 
					captureIntent.setPackage("com.acpl.registersdk"); 
			         }else {
					JSONObject checkparam = new JSONObject();
					checkparam.put("status", "2");
					checkparam.put("value", "RDService Not Available");
					callback.success(checkparam);
					return true;
				}
				String pidOptions=args.getString(1);
				// args[1] is passed on as PID_OPTIONS unchanged; nothing here checks its content.
				captureIntent.putExtra("PID_OPTIONS", pidOptions);
				Log.v(TAG ,"MorphoPlugin capture Request:"+pidOptions);
				
				PackageManager packageManager = cordova.getActivity().getPackageManager();
				if (captureIntent.resolveActivity(packageManager) != null) {
					cordova.setActivityResultCallback(this);
					// Request code 2 marks a capture.
					cordova.getActivity().startActivityForResult(captureIntent, 2);
				} else {
					JSONObject deviceold = new JSONObject();
					deviceold.put("status", "2");
					deviceold.put("value", "RDService Not Available");
					callback.success(deviceold);
				}
			}
			// Any non-null action returns true, including one that matches neither name; such a
			// call gets no reply.
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "MorphoPlugin before bundle activity:" + requestCode);
		// resultCode is not checked. A cancelled activity that returns no extras is answered with
		// "Invalid response found", and one that returns extras is read as usual.
		if (requestCode == 1) {
			Bundle bundle = data != null ? data.getExtras() : null;
			Log.v(TAG, "MorphoPlugin after bundle activity:" + requestCode);
			Log.v(TAG, "MorphoPlugin after bundle activity:" + bundle);
			if (bundle != null) {
				String deviceinfo = bundle
						.getString("DEVICE_INFO", "");
				String rdServiceInfo = bundle.getString(
						"RD_SERVICE_INFO", "");
				String DNC = bundle.getString("DNC", "");
				String DNR = bundle.getString("DNR", "");
				Log.v(TAG, "MorphoPlugin deviceinfo:"+deviceinfo);
				Log.v(TAG, "MorphoPlugin rdServiceInfo:"+rdServiceInfo);
				Log.v(TAG, "MorphoPlugin DNC:"+DNC);
				Log.v(TAG, "MorphoPlugin DNR:"+DNR);

				JSONObject obj = new JSONObject();

				// Status is "1" in both branches; only value shows whether DNC or DNR came back
				// non-empty.
				if (DNC.isEmpty() && DNR.isEmpty()) {
					try {
						obj.put("status", "1");
						obj.put("value", "DeviceInfo found");
						obj.put("deviceInfo", deviceinfo);
						obj.put("rdServiceInfo", rdServiceInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						obj.put("status", "1");
						obj.put("value", "DeviceInfo Error");
						obj.put("deviceInfo", deviceinfo);
						obj.put("rdServiceInfo", rdServiceInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				callback.success(obj);
			} else {
				// A plain string rather than a JSON object, so the JavaScript side receives two
				// different reply shapes.
				callback.success("Invalid response found");
			}
		} else if (requestCode == 2) {
			Log.v(TAG, "MorphoPlugin resultCode:" + resultCode);
			Bundle bundle = data != null ? data.getExtras() : null;

			if (bundle != null) {
				// Null when the app returns no PID_DATA. org.json's put with a null value leaves
				// rdServiceResponse out of the reply.
				String pidData = bundle.getString("PID_DATA");
				String DNC = bundle.getString("DNC", "");
				String DNR = bundle.getString("DNR", "");

				Log.v(TAG, "MorphoPlugin after bundle activitykkk:" + bundle.keySet());
				Log.v(TAG, "MorphoPlugin after PIUD:" + (pidData != null ? pidData.length() : 0));
				Log.v(TAG, "MorphoPlugin DNC:" + DNC);
				Log.v(TAG, "MorphoPlugin DNR:" + DNR);

				JSONObject pidobj = new JSONObject();

				// Checked in order: both empty gives status "1". Otherwise a non-empty DNC wins
				// over DNR; for example, DNC "x" with DNR "y" replies "Device not connected".
				if (DNC.isEmpty() && DNR.isEmpty()) {
					try {

						pidobj.put("status", "1");
						pidobj.put("value", "Data found");
						pidobj.put("rdServiceResponse", pidData);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (!DNC.isEmpty()) {
						try {

							pidobj.put("status", "2");
							pidobj.put("value", "Device not connected");
							pidobj.put("rdServiceResponse", pidData);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (!DNR.isEmpty()) {
						try {

							pidobj.put("status", "2");
							pidobj.put("value", " Device not registered");
							pidobj.put("rdServiceResponse", pidData);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

				callback.success(pidobj);
			} else {
				// Same plain string as the code-1 case, sent when the capture returns no extras.
				callback.success("Invalid response found");
			}
		}
	}

}
