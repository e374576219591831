/*
 * Lists the stored database connections under three fixed rows: an "Update Database" row, a row of
 * kind 1 and a "Databases" header. Tapping a row either starts a database update or opens the
 * editor for that connection, identified by its index. The Add menu item closes the current
 * connection and opens the editor with -1. On resume, a switched database or a pending return
 * request replaces this screen with the category list without a back-stack entry.
 */
package com.fennevio.dvdprofiler;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fennevio.dvdprofiler.Interface.Connection.ActivityDatabaseEdit;
import com.fennevio.dvdprofiler.Interface.Connection.ActivityUpdateDatabase;
import com.fennevio.dvdprofiler.Model.sync.CollectionSync;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentDatabaseList extends SherlockListFragment
{
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final ListView view = (ListView) inflater.inflate(R.layout.view_list_databases, container, false);
		getActivity().setTitle(R.string.app_name);
		return view;
	}

	@Override
	public void onListItemClick(final ListView listView, final View v, final int position, final long id)
	{
		DatabaseListItem item = (DatabaseListItem) ((DatabaseListAdapter) getListAdapter()).getItem(position);

		// All three fixed rows carry a null database, so any click on one that reaches here opens
		// ActivityUpdateDatabase.
		if (item.database == null)
			startActivity(new Intent(getActivity(), ActivityUpdateDatabase.class));
		else
		{
			Intent intent = new Intent(getActivity(), ActivityDatabaseEdit.class);
			// The index is the connection's position in collectionStore.connections, the list
			// onStart builds rows from.
			intent.putExtra("EntryID", AppContext.getInstance2().collectionStore.connections.indexOf(item.database));
			startActivity(intent);
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		menu.add(0, 1, 0, "Add Database")
				.setIcon(R.drawable.glyph_add)
				.setShowAsAction(5);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
			case 1 :
				AppContext.getInstance2().closeConnection();
				Intent intent = new Intent(getActivity(), ActivityDatabaseEdit.class);
				// -1 is the only negative EntryID sent from here; clicks on listed connections
				// pass their index.
				intent.putExtra("EntryID", -1);
				AppContext.logMessage("Passing -1");
				startActivity(intent);
				return true;
		}

		return false;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		setHasOptionsMenu(true);

		// The list is rebuilt on every start, so connections added or removed in the editor appear
		// on return.
		final DatabaseListAdapter adapter = new DatabaseListAdapter(this, getActivity());
		setListAdapter(adapter);

		adapter.add(new DatabaseListItem(this, null, 0, "Update Database"));
		adapter.add(new DatabaseListItem(this, null, 1, null));
		adapter.add(new DatabaseListItem(this, null, 0, "Databases"));

		for (int i = 0; i < AppContext.getInstance2().collectionStore.connections.size(); i++)
		{
			CollectionSync newCollection = (CollectionSync) AppContext.getInstance2().collectionStore.connections.get(i);
			adapter.add(new DatabaseListItem(this, newCollection, 2, null));
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// databaseSwitched is left set here; FragmentCollectionCategoryList.onResume clears it and
		// may open the update screen.
		if (!AppContext.getInstance2().databaseSwitched && !AppContext.getInstance2().returnToCategories)
			return;

		AppContext.getInstance2().returnToCategories = false;
		
		AppContext.replaceFragmentNoBack(this, new FragmentCollectionCategoryList());
	}
}
