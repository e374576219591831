/*
 * Shows a profile's web links grouped by category, with a first row pointing at the full
 * profile-links page for the UPC. onStart reads the links XML, title and UPC from the arguments
 * and calls populateList. That method parses the XML into WebLink objects, sorts them and adds a
 * category header row wherever the category changes. YouTube taps try an external app and fall
 * back to an in-app FragmentWebView. Other remote links go straight to the web view, and local
 * file links only show a notice.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.DVD.WebLink;
import com.fennevio.dvdprofiler.Model.DVD.WebLinkComparator;
import com.fennevio.dvdprofiler.Model.constants.LinkCategory;
import com.fennevio.dvdprofiler.Model.constants.LinkSite;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.dialogs.FragmentWebView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FragmentLinkList extends ListFragment
	{
	private String linksXml = null;
	private String title = "";
	private String upc = "";
	
	private void showFragment(Fragment newFragment)
		{
		// two-pane layouts have no fragment_container
		int newFragmentTarget = R.id.fragment_container;
		if (getFragmentManager().findFragmentById(R.id.fragment_container) == null)
			newFragmentTarget = R.id.article_fragment;
		
		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		transaction.replace(newFragmentTarget, newFragment);

		// 4097 is the fragment-open transition constant.
		transaction.setTransition(4097);
		// Lets the back button return to this list.
		transaction.addToBackStack(null);
		
		transaction.commit();		
		}
	
	public ArrayList parseLinks() throws IOException, XmlPullParserException
		{
		ArrayList rc = new ArrayList();
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(this.linksXml));
		parser.nextTag();
		// Throws XmlPullParserException unless the root element is CustomLinks.
		parser.require(XmlPullParser.START_TAG, null, "CustomLinks");
		
		// The loop stops at the first END_TAG it meets, which is the closing CustomLinks only if
		// the WebLink constructor reads each L element through its end tag.
		while (parser.next() != XmlPullParser.END_TAG)
			{
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			
			String name = parser.getName();
			if (name.equals("L"))
				rc.add(new WebLink(parser));
			else
				AppContext.logMessage("*** Unknown tag:" + name);
			}
		
		return rc;
		}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
		ListView list = (ListView)inflater.inflate(R.layout.view_list_standard,container,false);
		return list;
		}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
		{
		LinkListAdapter adapter = (LinkListAdapter)getListAdapter();
		WebLink item = (WebLink)adapter.getItem(position);
		
		if (item.isLocalFile())
			{
			AppContext.showInfoRes(this.getActivity(),R.string.local_file_links_are_not_accessible_from_this_device_);
			}
		else if (item.site == LinkSite.IDSiteYouTube)
			{
			try
				{
				// startActivity throws when no installed app handles the URL, and the catch then
				// falls back to the in-app page.
				this.openUrl(item.getFullUrl());
				}
			catch (Exception err)
				{
				this.showWebPage(item.getFullUrl(), item.getDisplayTitle());
				}
			}
		else
			this.showWebPage(item.getFullUrl(), item.getDisplayTitle());
		}
	
	public void openUrl(String url)
		{
		Intent curIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(curIntent);		
		}
	
	public void showWebPage(String url, String title)
		{
    	FragmentWebView fragment = new FragmentWebView();
    	Bundle args = new Bundle();
    	AppContext.logMessage("URL:" + url);
    	args.putString("URL", url);
    	args.putString("title", title);
    	fragment.setArguments(args);

    	this.showFragment(fragment);
		}
	
	
	public void populateList()
		{
		// If parsing throws, links stays this empty list, leaving only the all-links row.
		ArrayList links = new ArrayList();
		
		try
			{
			links = this.parseLinks();
			}
		catch (XmlPullParserException e)
			{
			e.printStackTrace();
			}
		catch (IOException e)
			{
			}

		// Header insertion below relies on equal categories being adjacent after this sort.
		Collections.sort(links,new WebLinkComparator());
		
		// A fresh adapter replaces the one from onActivityCreated on every call, so repeated
		// starts never accumulate rows.
		LinkListAdapter adapter = new LinkListAdapter(this,getActivity());
		this.setListAdapter(adapter);
		
		// The UPC is URL-encoded as the id query value.
		String allLinksUrl = String.format("%s?id=%s","http://www.dvdcatalog.example/ProfileLinks.aspx",Uri.encode(this.upc));
		
		WebLink webLink = new WebLink(allLinksUrl,AppContext.getString2(R.string.all_profile_links),LinkCategory.LinkCategoryNone);
		adapter.add(webLink);
		
		// a category header precedes each group of links
		LinkCategory lastSite = LinkCategory.LinkCategoryNone;
		for (Object curItem : links)
			{
			WebLink curLink = (WebLink)curItem;
			
			if (curLink.category != lastSite)
				{
				lastSite = curLink.category;
				// The category-only WebLink constructor builds the header row.
				adapter.add(new WebLink(lastSite));					
				}
			
			adapter.add(curLink);
			}
		}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
		{
		super.onActivityCreated(savedInstanceState);
		
		ListAdapter adapter = new LinkListAdapter(this,getActivity());
		this.setListAdapter(adapter);
		}
	
	@Override
	public void onStart()
		{		
		super.onStart();
    	Bundle extras = this.getArguments();
		
		if (extras != null)
			{
			this.linksXml = extras.getString("linksXML");
			this.title = extras.getString("title");
			this.upc = extras.getString("UPC");
			this.getActivity().setTitle(this.title);
			
			this.populateList();
			}
		
		}
	}
