package com.pelleren.util;

/**
 * Stand-in for the crash SDK's transport to its server (com.pelleren.util.PayloadCipher: the
 * layer that encodes the SDK's requests and sends them). That server can't be had and its
 * address is nowhere in the project, so every request fails with SdkException, as an
 * unreachable server does: the SDK then keeps its crash traces in the file pelleren.trace.
 */
public final class PayloadCipher {

	static final String UNREACHABLE = "server can't be reached";

	private PayloadCipher() {
	}

	public static org.json.JSONObject sendInit(String base, String payload) throws SdkException {
		throw new SdkException(UNREACHABLE);
	}

	public static org.json.JSONObject sendCrashReport(String base, String payload) throws SdkException {
		throw new SdkException(UNREACHABLE);
	}

	public static org.json.JSONObject fetchConfig(String payload) throws SdkException {
		throw new SdkException(UNREACHABLE);
	}

	public static org.json.JSONObject submit(String base, String rawTrace) throws SdkException {
		throw new SdkException(UNREACHABLE);
	}

}
