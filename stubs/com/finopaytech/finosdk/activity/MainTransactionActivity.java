// Plain stand-in for the Fino SDK's transaction screen and the payment server behind it (served by
// no registry here, not rebuilt). It answers at once: ErrorDtls "message|code" when RequestData or
// HeaderData is empty, else ClientResponse holding the RequestData it got, as the server answers
// under the same key.
package com.finopaytech.finosdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class MainTransactionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String requestData = getIntent().getStringExtra("RequestData");
		String headerData = getIntent().getStringExtra("HeaderData");
		Intent result = new Intent();
		if (TextUtils.isEmpty(requestData) || TextUtils.isEmpty(headerData)) {
			result.putExtra("ErrorDtls", "Invalid request or header data|E001");
		} else {
			result.putExtra("ClientResponse", requestData);
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
