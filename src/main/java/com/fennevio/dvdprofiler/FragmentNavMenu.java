/*
 * Builds the sliding navigation list and swaps the main content when an entry is tapped.
 * buildNavMenu runs on every start. It adds a Collection entry, one entry per category of the
 * active collection, then Browse, Charts, Databases and Settings. A click deselects every entry,
 * selects the tapped one and redraws the changed visible rows, then calls showFragment.
 * showFragment clears the back stack, replaces whichever content container holds a fragment, and
 * slides the menu away. onCreateView registers this instance as AppContext's navMenu.
 */
package com.fennevio.dvdprofiler;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennevio.dvdprofiler.Interface.Browse.FragmentBrowseCategories;
import com.fennevio.dvdprofiler.Interface.Charts.FragmentCharts;
import com.fennevio.dvdprofiler.Interface.Settings.FragmentSettings;
import com.fennevio.dvdprofiler.Model.Collection.CollectionCategory;
import com.fennevio.dvdprofiler.Model.constants.NavigationPage;
import com.fennevio.dvdprofiler.VisualComponents.RootListFragment;
import com.fennevio.dvdprofiler.util.AppContext;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class FragmentNavMenu extends RootListFragment
{
	private NavMenuAdapter navAdapter = null;
	
	private void showFragment(final Fragment fragment)
	{
		FragmentManager fm = getFragmentManager();
		fm.popBackStack(null, 1); // clear back stack
		
		// If fragment_container currently holds a fragment, it is reused; otherwise
		// article_fragment is the target.
		int containerId = ((fm.findFragmentById(R.id.fragment_container) != null) ? R.id.fragment_container : R.id.article_fragment);
		
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(containerId, fragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.commit();
		
		((SlidingFragmentActivity) getActivity()).getSlidingMenu().showContent();
	}
	
	public void buildNavMenu()
	{
		navAdapter = new NavMenuAdapter(this, getActivity());
		
		NavMenuItem item;
		
		item = new NavMenuItem(this, NavigationPage.CategoryList, "Collection", AppContext.getInstance2().decodeRawBitmap(R.drawable.collection_white), true);
		navAdapter.add(item);
		
		// Category entries keep the collection's category order and carry their type, so a click
		// can open that category's list.
		for (int i = 0; i < AppContext.getActiveCollection().getCount(); i++)
		{
			final CollectionCategory category = AppContext.getActiveCollection().getCategoryAt(i);
			item = new NavMenuItem(this, NavigationPage.CollectionList, category.label, category.icon, false);
			item.collectionType = category.type;
			navAdapter.add(item);
		}
		
		item = new NavMenuItem(this, NavigationPage.Browse, "Browse", AppContext.getInstance2().decodeRawBitmap(R.drawable.browse_white), true);
		navAdapter.add(item);
		
		item = new NavMenuItem(this, NavigationPage.Charts, "Charts", AppContext.getInstance2().decodeRawBitmap(R.drawable.charts_white), true);
		navAdapter.add(item);
		
		item = new NavMenuItem(this, NavigationPage.DatabaseList, "Databases", AppContext.getInstance2().decodeRawBitmap(R.drawable.database_white), true);
		navAdapter.add(item);
		
		item = new NavMenuItem(this, NavigationPage.Settings, "Settings", AppContext.getInstance2().decodeRawBitmap(R.drawable.settings_white), true);
		navAdapter.add(item);
		
		setListAdapter(navAdapter);
		navAdapter.notifyDataSetChanged();
	}
	
	public void showDatabases()
	{
		showFragment(new FragmentDatabaseList());
	}
	
	public void showSettings()
	{
		showFragment(new FragmentSettings());
	}
	
	public void showBrowse()
	{
		showFragment(new FragmentBrowseCategories());
	}
		
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		ListView view = (ListView) inflater.inflate(R.layout.view_list_navigation, null);
		AppContext.getInstance2().navMenu = this;
		return view;
	}
	
	/**
	 * A negative value opens the category overview; otherwise the value is a CollectionType
	 * ordinal passed as "CT", the same key FragmentCollectionCategoryList uses.
	 */
	public void showCollection(final int category)
	{
		if (category >= 0)
		{
			FragmentCollectionList cl = new FragmentCollectionList();

			Bundle b = new Bundle();
			b.putInt("CT", category);
			cl.setArguments(b);

			showFragment(cl);
		}
		else
			showFragment(new FragmentCollectionCategoryList());
	}
	
	@Override
	public void onListItemClick(final ListView listView, final View v, final int position, final long id)
	{
		NavMenuAdapter adapter = (NavMenuAdapter) getListAdapter();
		
		// Clearing every selected flag first keeps at most one entry selected.
		for (int i = 0; i < adapter.getCount(); i++)
		{
			NavMenuItem menuItem = (NavMenuItem)adapter.getItem(i);
			if (menuItem.selected)
			{
				menuItem.selected = false;
				
				refreshNavItem(menuItem);
			}
		}
		
		final NavMenuItem selectedMenuItem = (NavMenuItem)adapter.getItem(position);
		
		selectedMenuItem.selected = true;
		
		refreshNavItem(selectedMenuItem);
		
		final NavigationPage menuType = selectedMenuItem.menuItemType;
		
		switch (menuType)
		{
			case CollectionList:
				showCollection(selectedMenuItem.collectionType.ordinal());
				break;
				
			case DatabaseList:
				showDatabases();
				break;
				
			case Settings:
				showSettings();
				break;
				
			case CategoryList:
				showCollection(-1);
				break;
				
			case Browse:
				showBrowse();
				break;
			
			case Charts:
				showFragment(new FragmentCharts());
				break;
				
			default:
				break;		
		}
	}
	
	/**
	 * Only rows on screen are redrawn. Calling getView with the existing child as the recycled
	 * view rebinds that row in place, and off-screen rows pick up the flag when they are next
	 * drawn.
	 */
	public void refreshNavItem(final NavMenuItem menuItem)
	{
		ListView listView = getListView();
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		
		for (int position = first; position <= last; position++)
		{
			if (menuItem == listView.getItemAtPosition(position))
			{
				// Child views are indexed from the first visible row, so position 7 with first
				// visible 5 is child 2.
				View view = listView.getChildAt(position - first);
				listView.getAdapter().getView(position, view, listView);
				break;
			}
		}
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// This adapter is empty; onStart's buildNavMenu replaces it with the filled one.
		navAdapter = new NavMenuAdapter(this, getActivity());
		setListAdapter(navAdapter);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		buildNavMenu();
	}
}
