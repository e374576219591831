/*
 * Shows a profile overview text full screen in a WebView. onStart reads "overview" and "title"
 * from the arguments, which must be present with a non-null overview. It turns newlines into HTML
 * breaks, wraps the text in a page styled in large Helvetica, loads it and sets the activity
 * title.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;

public class FragmentFullOverview extends RootFragment
	{
	
	private WebView findWebView(int id)
		{
		View rootView = getView();
		WebView rc = (WebView)rootView.findViewById(id);
		return rc;
		}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
		View rootView = inflater.inflate(R.layout.view_overview, container, false);
		return rootView;
		}
	
	@Override
	public void onStart()
		{		
		// Set before super.onStart so RootFragment's start logic already sees it.
		this.doneActionEnabled = true;
		super.onStart();
    	Bundle extras = this.getArguments();
		
		String text = extras.getString("overview");
		// For example, "A\nB" becomes "A<br />B", since HTML ignores plain newlines.
		text = text.replace("\n", "<br />");
		text = String.format("<html><head><style>body{font-family:Helvetica;font-size:large;}</style></head><body>%s</body></html>",text);
		
		WebView wv = (WebView)this.findWebView(R.id.wvOverview);
		// A null base URL means the page resolves no relative links.
		wv.loadDataWithBaseURL(null, text, "text/html", "utf-8", "");
		
		this.getActivity().setTitle(extras.getString("title"));
		
		}
	}
