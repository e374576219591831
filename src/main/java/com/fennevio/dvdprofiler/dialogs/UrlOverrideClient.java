package com.fennevio.dvdprofiler.dialogs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * This class keeps the loading of new URLs inside the same WebView control.
 *
 */
class UrlOverrideClient extends WebViewClient {
	final FragmentWebView owner;

	UrlOverrideClient(FragmentWebView web) {
		super();
		owner = web;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Force loading the new URL into this WebView instance
		view.loadUrl(url);
		// This indicate that load of the new URL doesn't have to be handled by another component
		return false;
	}
}
