package com.pelleren.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the crash SDK's missing com.pelleren.util.DeviceIdGenerator.
 * Makes the id the SDK keeps for this device (the "uuid" preference): the MD5 hex of the
 * device's ANDROID_ID and the app's package, or of a random UUID where the device has no usable
 * ANDROID_ID. The caller stores the result, so it stays the same across runs.
 */
public class DeviceIdGenerator {

	// The ANDROID_ID that many devices of one early model share, so it tells nothing apart.
	private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

	private final Context context;

	public DeviceIdGenerator(Context context) {
		this.context = context;
	}

	public String generateId() {
		String androidId = null;
		if (context != null) {
			androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(androidId) || SHARED_ANDROID_ID.equals(androidId)) {
			return SdkUtils.md5(UUID.randomUUID().toString());
		}
		return SdkUtils.md5(androidId + context.getPackageName());
	}

}
