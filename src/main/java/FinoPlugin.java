/*
 * Bridges a Cordova app to the Fino SDK's MainTransactionActivity for three actions, withdraw,
 * enquiry and transactionstatus, and answers the JavaScript caller with a status JSON. execute
 * reads one JSON string argument, encrypts a request object and a header object with two
 * caller-supplied keys, and starts the activity with request code 1, 2 or 3 depending on the
 * action. onActivityResult later either decrypts the activity's ClientResponse with the request
 * key kept in globalencryptionkey or reports its ErrorDtls, replying through the CallbackContext
 * kept in callback. Both fields hold only the latest call, so a second execute before the first
 * result arrives replaces the key and the callback for both. Every outcome goes to the success
 * callback: status "1" means a decrypted response, "0" an error from the activity, and "2" a
 * failure to build or launch the request.
 */
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.finopaytech.finosdk.activity.MainTransactionActivity;
import com.finopaytech.finosdk.encryption.AES_BC;
import com.finopaytech.finosdk.helpers.Utils;
import com.finopaytech.finosdk.models.ErrorSingletone;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves all three actions, so the instance fields below are shared between them and
 * between execute and onActivityResult.
 */
public class FinoPlugin extends CordovaPlugin {

	public static final String TAG = "Fino Plugin";
	public static PluginResult mPluginResult;
	public static Context mContext;
	public static Activity mActivity;
	private static String ClientId;
	/**
	 * Set on every call with a non-null action. The failure branches and onActivityResult reply
	 * through it, so it must be set before startActivityForResult runs.
	 */
	public CallbackContext callback = null;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (action != null) {
			callback = callbackContext;
			if (action.equals("withdraw")) {
				// The arguments carry the encryption and auth keys, so only their size is logged
				Log.v(TAG, "Vibes No Inte0" + args.length());
				// Read outside the try, so a missing first argument throws JSONException out of
				// execute rather than producing a status "2" reply. Its text is then parsed as the
				// request JSON.
				String jscon = args.getString(0);
				Log.v(TAG, "Vibes No Inte022" + jscon.length());

				try {
					JSONObject json = new JSONObject(jscon);
							
					// Saved for onActivityResult, which decrypts ClientResponse with it. It is set
					// before any other field is read, so a request that fails later still leaves
					// this key in place.
					globalencryptionkey=json.getString("encryptionkey");

					Log.v(TAG, "Vibes No Inte1"+json.getString("MerchantId"));
					Log.v(TAG, "Vibes No Inte2"+json.getString("SERVICEID"));

					// RequestData
					JSONObject jsonRequestDataObj = new JSONObject();
					// A missing field or a failed encryption is passed on to the outer Throwable
					// handler, so no activity is launched with an empty RequestData.
					String strRequestData = "";
					jsonRequestDataObj.put("MerchantId", json.getString("MerchantId"));
					jsonRequestDataObj.put("SERVICEID",json.getString("SERVICEID"));
					jsonRequestDataObj.put("RETURNURL",json.getString("RETURNURL"));
					jsonRequestDataObj.put("Version",json.getString("Version"));
					jsonRequestDataObj.put("Amount",json.getString("Amount"));
					jsonRequestDataObj.put("ClientRefID",json.getString("ClientRefID"));
					// encryptEncode takes the JSON text and the request key. Its output passes
					// through Utils.replaceNewLine before it goes into the intent; the same helper
					// is applied to ClientResponse before decryption in onActivityResult.
					strRequestData = Utils.replaceNewLine(
							AES_BC.getInstance().encryptEncode(jsonRequestDataObj.toString(), json.getString("encryptionkey")));
					
						
						// Header Data
					JSONObject headerobjt = new JSONObject();
					// Any exception here, a missing field included, reaches the outer Throwable
					// handler and gives status "2".
					String strHeader = "";
					// AuthKey of Client
					headerobjt.put("AuthKey", json.getString("AuthKey"));
					headerobjt.put("ClientId",json.getString("ClientId"));
					// The header is encrypted with its own key, encryptionheaderkey. Only the
					// request key is kept, because only the request key is needed to decrypt the
					// reply.
					strHeader = Utils.replaceNewLine(AES_BC.getInstance().encryptEncode(headerobjt.toString(), json.getString("encryptionheaderkey")));

							Log.v(TAG, "Vibes No Intent available to handle action");

								Log.v(TAG , "RDservice Capture Package Name:" + strRequestData.length());
								Log.v(TAG , "RDservice Capture Package Name:" + strHeader.length());


								// Explicit intent to the SDK activity, carrying the two encrypted
								// strings and ReturnTime as the int 5.
								Intent intent = new Intent(cordova.getActivity().getApplicationContext(), MainTransactionActivity.class);

								intent.putExtra("RequestData", strRequestData);
								intent.putExtra("HeaderData", strHeader);
								intent.putExtra("ReturnTime", 5);
								Log.v(TAG, "MorphoPlugin call activity:" +cordova.getActivity());
								PackageManager packageManager = cordova.getActivity().getPackageManager();
								Log.v(TAG , "RDservice Capture Package Name:2");
								// resolveActivity returns null when MainTransactionActivity cannot
								// be resolved in this app. In that case a status "2" reply is sent
								// instead of a launch.
								if (intent.resolveActivity(packageManager) != null) {
									Log.v(TAG , "RDservice Capture Package Name:2");
									// setActivityResultCallback makes Cordova route the activity's
									// result to this plugin's onActivityResult, so it has to come
									// before startActivityForResult. Request code 1 marks a
									// withdraw.
									cordova.setActivityResultCallback(this);
									cordova.getActivity().startActivityForResult(intent,1);
								} else {
									Log.v(TAG, "No Intent available to handle action");
									JSONObject deviceold = new JSONObject();
									deviceold.put("status", "2");
									deviceold.put("value", "Something went Wrong, Please Retry!");
                  					deviceold.put("response", "");
									callback.success(deviceold);
								}
				} catch (final Throwable tx) {
						// Catching Throwable turns errors beyond JSONException, such as those
						// raised by the encryption, into a status "2" reply. The Throwable goes
						// into response and is written as its toString text when the reply is
						// serialized.
						JSONObject deviceold = new JSONObject();
						deviceold.put("status", "2");
						deviceold.put("value", "Problem in Service, Please Retry!");
            			deviceold.put("response", tx);
						callback.success(deviceold);
				}

			} else if (action.equals("enquiry")) {
				// Same flow as withdraw, without the debug logging, and launched with request code
				// 2.
				String jscon1 = args.getString(0);
				try {
					JSONObject json = new JSONObject(jscon1);
							
					globalencryptionkey=json.getString("encryptionkey");
					
					// RequestData
					JSONObject jsonRequestDataObj = new JSONObject();
					String strRequestData = "";
					jsonRequestDataObj.put("MerchantId", json.getString("MerchantId"));
					jsonRequestDataObj.put("SERVICEID",json.getString("SERVICEID"));
					jsonRequestDataObj.put("RETURNURL",json.getString("RETURNURL"));
					jsonRequestDataObj.put("Version",json.getString("Version"));
					jsonRequestDataObj.put("Amount",json.getString("Amount"));
					jsonRequestDataObj.put("ClientRefID",json.getString("ClientRefID"));
					strRequestData = Utils.replaceNewLine(
							AES_BC.getInstance().encryptEncode(jsonRequestDataObj.toString(), json.getString("encryptionkey")));
					
						
						// Header Data
					JSONObject headerobjt = new JSONObject();
					String strHeader = "";
					// AuthKey of Client
					headerobjt.put("AuthKey", json.getString("AuthKey"));
					headerobjt.put("ClientId",json.getString("ClientId"));
					strHeader = Utils.replaceNewLine(AES_BC.getInstance().encryptEncode(headerobjt.toString(), json.getString("encryptionheaderkey")));

								Intent intent = new Intent(cordova.getActivity().getApplicationContext(), MainTransactionActivity.class);

								intent.putExtra("RequestData", strRequestData);
								intent.putExtra("HeaderData", strHeader);
								intent.putExtra("ReturnTime", 5);
								PackageManager packageManager = cordova.getActivity().getPackageManager();
								if (intent.resolveActivity(packageManager) != null) {
									cordova.setActivityResultCallback(this);
									// Request code 2 marks an enquiry.
									cordova.getActivity().startActivityForResult(intent,2);
								} else {
									JSONObject deviceold = new JSONObject();
									deviceold.put("status", "2");
									deviceold.put("value", "Something went Wrong, Please Retry!");
									deviceold.put("response", "");
									callback.success(deviceold);
								}
				} catch (final Throwable tx) {
						JSONObject deviceold = new JSONObject();
						deviceold.put("status", "2");
						deviceold.put("value", "Problem in Service, Please Retry!");
						deviceold.put("response", tx);
						callback.success(deviceold);
				}
			} else if (action.equals("transactionstatus")) {
				String jscon1 = args.getString(0);
				try {
					JSONObject json = new JSONObject(jscon1);
							
					globalencryptionkey=json.getString("encryptionkey");
					
					// RequestData
					JSONObject jsonRequestDataObj = new JSONObject();
					String strRequestData = "";
					jsonRequestDataObj.put("MerchantId", json.getString("MerchantId"));
					jsonRequestDataObj.put("SERVICEID",json.getString("SERVICEID"));
					jsonRequestDataObj.put("RETURNURL",json.getString("RETURNURL"));
					jsonRequestDataObj.put("Version",json.getString("Version"));
					// Amount is fixed to "0" here, so the caller's JSON needs no Amount key for a
					// status check, unlike the other two actions.
					jsonRequestDataObj.put("Amount","0");
					jsonRequestDataObj.put("ClientRefID",json.getString("ClientRefID"));
					strRequestData = Utils.replaceNewLine(
							AES_BC.getInstance().encryptEncode(jsonRequestDataObj.toString(), json.getString("encryptionkey")));
					
						
						// Header Data
					JSONObject headerobjt = new JSONObject();
					String strHeader = "";
					// AuthKey of Client
					headerobjt.put("AuthKey", json.getString("AuthKey"));
					headerobjt.put("ClientId",json.getString("ClientId"));
					strHeader = Utils.replaceNewLine(AES_BC.getInstance().encryptEncode(headerobjt.toString(), json.getString("encryptionheaderkey")));

								Intent intent = new Intent(cordova.getActivity().getApplicationContext(), MainTransactionActivity.class);

								intent.putExtra("RequestData", strRequestData);
								intent.putExtra("HeaderData", strHeader);
								intent.putExtra("ReturnTime", 5);
								PackageManager packageManager = cordova.getActivity().getPackageManager();
								if (intent.resolveActivity(packageManager) != null) {
									cordova.setActivityResultCallback(this);
									// Request code 3 marks a transactionstatus.
									cordova.getActivity().startActivityForResult(intent,3);
								} else {
									JSONObject deviceold = new JSONObject();
									deviceold.put("status", "2");
									deviceold.put("value", "Something went Wrong, Please Retry!");
                      				deviceold.put("response", "");
									callback.success(deviceold);
								}
				} catch (final Throwable tx) {
						JSONObject deviceold = new JSONObject();
						deviceold.put("status", "2");
						deviceold.put("value", "Problem in Service, Please Retry!");
            			deviceold.put("response", tx);
						callback.success(deviceold);
				}
			}
			// Any non-null action is reported as handled, including a name that matches none of
			// the three; such a call gets no reply through callback.
			return true;
		}
		// A null action returns false, which Cordova reports to the caller as an invalid action.
		return false;
	}

	
	 /**
	  * Request key from the latest execute, read by onActivityResult to decrypt ClientResponse.
	  * The header key is not stored.
	  */
	 String   globalencryptionkey;
	 /**
	  * Holds the latest raw ClientResponse or ErrorDtls text seen by onActivityResult.
	  */
	 String  response;
	 String  responsecode;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result is answered like ErrorDtls with no details. RESULT_OK data is
		// answered when it holds ClientResponse or ErrorDtls.
		if (data == null || resultCode != cordova.getActivity().RESULT_OK) {
			// For example, when the user backs out, resultCode is RESULT_CANCELED and data becomes
			// this intent. hasExtra("ErrorDtls") is then true and strError is "", so the reply is
			// status "0" with "Error found, Please retry".
			data = new Intent().putExtra("ErrorDtls", "");
		}
		// Request codes 1, 2 and 3 come from withdraw, enquiry and transactionstatus, and the
		// three blocks below treat them alike. A request code outside 1 to 3 gets no reply.
		if (requestCode == 1) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {			
				// Logs only each extra's key and the class name of its value, never the value
				// itself.
				for (String key : bundle.keySet()) {
					Object value = bundle.get(key);
					Log.v(TAG, String.format("%s (%s)", key,
							value.getClass().getName()));
				}
			}
			data.getExtras();

			if (data.hasExtra("ClientResponse")) {
				response = data.getStringExtra("ClientResponse");
				
				Log.v(TAG, "FinoPlugin after bundle Encrypted Response received");
				
				// Decrypts with the request key saved by the most recent execute, not with the
				// header key.
				String strDecryptResponse = AES_BC.getInstance().decryptDecode(Utils.replaceNewLine(response),globalencryptionkey);
				Log.v(TAG, "FinoPlugin after bundle Response decrypted");

				JSONObject obj = new JSONObject();
				try {
						obj.put("status", "1");
                      	obj.put("value", "Successfull");
						obj.put("response", strDecryptResponse);	
				} catch (JSONException e) {
						e.printStackTrace();
				}
				callback.success(obj);
			} else if (data.hasExtra("ErrorDtls")) {
					String strError = data.getStringExtra("ErrorDtls");
					response = data.getStringExtra("ErrorDtls");
					Log.v(TAG, "FinoPlugin after bundle Error Response:" + response);
					JSONObject obj = new JSONObject();

					
			// A non-empty ErrorDtls is split on the pipe character; its first piece becomes value
			// while response keeps the whole text. For example, "E1|Bad amount" gives value "E1".
			// Text without a pipe is used whole, and text starting with a pipe gives an empty
			// value.
			if(!strError.equalsIgnoreCase("")){
				String[] arr = strError.split("\\|");
				try {
					String errorMsg = arr[0];
					obj.put("status", "0");
                  	obj.put("value", errorMsg);
					obj.put("response", response);	
				} catch (JSONException e) {
				}
			}
			else 
			{
				try {
					obj.put("status", "0");
                  	obj.put("value", "Error found, Please retry");
					obj.put("response", "");
				} catch (JSONException e) {
				}
			}
			callback.success(obj);
		}
		   // Runs at the end of the code-1 block whichever branch replied, or if none did; the
		   // code-2 and code-3 blocks end the same way.
		   ErrorSingletone.getFreshInstance();
		} 

	   // A separate if rather than else-if; since requestCode takes one value, at most one of the
	   // three blocks runs.
	   if (requestCode == 2) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {			
				for (String key : bundle.keySet()) {
					Object value = bundle.get(key);
					Log.v(TAG, String.format("%s (%s)", key,
							value.getClass().getName()));
				}
			}
			data.getExtras();

			if (data.hasExtra("ClientResponse")) {
				response = data.getStringExtra("ClientResponse");
				
				Log.v(TAG, "FinoPlugin after bundle Encrypted Response received");
				
				String strDecryptResponse = AES_BC.getInstance().decryptDecode(Utils.replaceNewLine(response),globalencryptionkey);
				Log.v(TAG, "FinoPlugin after bundle Response decrypted");

				JSONObject obj = new JSONObject();
				try {
						obj.put("status", "1");
                      	obj.put("value", "Successfull");
						obj.put("response", strDecryptResponse);	
				} catch (JSONException e) {
						e.printStackTrace();
				}
				callback.success(obj);
			  } else if (data.hasExtra("ErrorDtls")) {
					String strError = data.getStringExtra("ErrorDtls");
					response = data.getStringExtra("ErrorDtls");
					Log.v(TAG, "FinoPlugin after bundle Error Response:" + response);
					JSONObject obj = new JSONObject();

					
			if(!strError.equalsIgnoreCase("")){
				String[] arr = strError.split("\\|");
				try {
					String errorMsg = arr[0];
					obj.put("status", "0");
                  	obj.put("value", errorMsg);
					obj.put("response", response);	
				} catch (JSONException e) {
				}
			}
			else 
			{
				try {
					obj.put("status", "0");
                  	obj.put("value", "Error found, Please retry");
					obj.put("response", "");
				} catch (JSONException e) {
				}
			}
			callback.success(obj);
		}
		   ErrorSingletone.getFreshInstance();
		} 
		

		   // Request code 3, from transactionstatus, handled exactly like codes 1 and 2.
		   if (requestCode == 3) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {			
				for (String key : bundle.keySet()) {
					Object value = bundle.get(key);
					Log.v(TAG, String.format("%s (%s)", key,
							value.getClass().getName()));
				}
			}
			data.getExtras();

			if (data.hasExtra("ClientResponse")) {
				response = data.getStringExtra("ClientResponse");
				
				Log.v(TAG, "FinoPlugin after bundle Encrypted Response received");
				
				String strDecryptResponse = AES_BC.getInstance().decryptDecode(Utils.replaceNewLine(response),globalencryptionkey);
				Log.v(TAG, "FinoPlugin after bundle Response decrypted");

				JSONObject obj = new JSONObject();
				try {
						obj.put("status", "1");
                      	obj.put("value", "Successfull");
						obj.put("response", strDecryptResponse);	
				} catch (JSONException e) {
						e.printStackTrace();
				}
				callback.success(obj);
			  } else if (data.hasExtra("ErrorDtls")) {
					String strError = data.getStringExtra("ErrorDtls");
					response = data.getStringExtra("ErrorDtls");
					Log.v(TAG, "FinoPlugin after bundle Error Response:" + response);
					JSONObject obj = new JSONObject();

					
			if(!strError.equalsIgnoreCase("")){
				String[] arr = strError.split("\\|");
				try {
					String errorMsg = arr[0];
					obj.put("status", "0");
                  	obj.put("value", errorMsg);
					obj.put("response", response);	
				} catch (JSONException e) {
				}
			}
			else 
			{
				try {
					obj.put("status", "0");
                  	obj.put("value", "Error found, Please retry");
					obj.put("response", "");
				} catch (JSONException e) {
				}
			}
			callback.success(obj);
		}
		   ErrorSingletone.getFreshInstance();
		} 
	}

}
