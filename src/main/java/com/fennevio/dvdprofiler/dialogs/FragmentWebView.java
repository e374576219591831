package com.fennevio.dvdprofiler.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragment;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

/**
 * This fragment shows the page given by the "URL" argument inside a web view,
 * using the optional "title" argument as the activity title.
 *
 */
public class FragmentWebView extends SherlockFragment {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// get root view from resources
		WebView rootView = (WebView)inflater.inflate(R.layout.view_web_browser, container, false);

		// if we have an argument that indicates the goal URL assign it to our action bar label and browser control
		String url = "http://www.google.com";
		Bundle args = getArguments();
		String title = null;
		if (args != null) {
			url = args.getString("URL");
			title = args.getString("title");
		}
		if (title != null)
			getActivity().setTitle(title);
		AppContext.logMessage("Loading URL:" + url);
		WebView wvBrowser = (WebView) rootView.findViewById(R.id.wvBrowser);
		// enable JavaScript on the new Web Browser instance
		wvBrowser.getSettings().setJavaScriptEnabled(true);
		// add the URL override
		wvBrowser.setWebViewClient(new UrlOverrideClient(this));
		// at last set the URL into the browser
		wvBrowser.loadUrl(url);
		
		return rootView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
