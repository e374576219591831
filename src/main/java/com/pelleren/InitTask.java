/*
 * Registers the app with the server on a background thread. It first prepares SDK state, then
 * builds an init request holding the key, the install flag, the version code and a nested device
 * section. That request is sent together with a base request through PayloadCipher.sendInit. On
 * success, the key is stored on the SDK and in preferences and any offline crash is submitted. On
 * an SdkException or JSONException, the key is cleared and the init preference is set to false.
 */
package com.pelleren;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelleren.util.PayloadCipher;
import com.pelleren.util.SdkException;
import com.pelleren.util.SdkUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "rawtypes", "unchecked" })
class InitTask extends AsyncTask {
	private final boolean newInstall;
	private final String secretKey, appVersionCode;

	final PellerenSdk sdk;

	InitTask(PellerenSdk pellerenSdk, final String key,
			final boolean isNewInstall, final String versionCode) {
		super();
		sdk = pellerenSdk;
		secretKey = key;
		newInstall = isNewInstall;
		appVersionCode = versionCode;
	}

	protected String sendInit(final String... params) {
		String response = "";

		try {
			sdk.ensureUuid();
			sdk.loadScreenMetrics();
			sdk.startCrashReporting();
			final JSONObject payloadObject = sdk
					.buildRequest("init");
			// The key goes into both the init payload and the base request that is sent alongside
			// it.
			payloadObject.put("secret_key", secretKey);
			payloadObject.put("new_install", newInstall);
			payloadObject.put("app_version_code", appVersionCode);

			final JSONObject _init = new JSONObject();

			_init.put("device_state", sdk.buildDeviceState());
			_init.put("locale", Locale.getDefault());
			_init.put("uuid", SdkUtils.getStringPreference(sdk.context, sdk.uuidKey));
			// devuuid is sent only when the SDK holds a non-empty device UUID.
			if (!TextUtils.isEmpty(sdk.deviceUuid)) {
				_init.put("devuuid", sdk.deviceUuid);
			}

			payloadObject.put("init", _init);
			final JSONObject mainPayload = sdk.buildBaseRequest();
			mainPayload.put("secret_key", secretKey);

			final JSONObject result = PayloadCipher.sendInit(
					mainPayload.toString(), payloadObject.toString());

			sdk.handleUpdateResponse(null, result);

			// The key is set only after the server call succeeds, so until then the empty
			// secretKey makes CrashReportTask save traces rather than send them.
			sdk.secretKey = secretKey;

			SdkUtils.putStringPreference(sdk.context,"secret_key", sdk.secretKey);
			SdkUtils.putStringPreference(sdk.context,"version_code", appVersionCode);
			SdkUtils.logDebug("confiured PellerenAndroidSDK 1.0 successfully");

			sdk.submitOfflineCrash();
		} catch (final SdkException e) {
			sdk.secretKey = "";
			SdkUtils.putBooleanPreference(sdk.context,"init", false);
			SdkUtils.logDebug("failed to configure PellerenAndroidSDK 1.0 "
					+ e.getMessage());
		} catch (final JSONException e) {
			sdk.secretKey = "";
			SdkUtils.putBooleanPreference(sdk.context,"init", false);
			SdkUtils.logDebug("failed to configure PellerenAndroidSDK 1.0 "
					+ e.getMessage());
		}
		return response;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		return sendInit();
	}
}
