/*
 * Offers a fixed list of filter types for the filter being edited, hands the tapped type to
 * listener, then pops itself off the back stack. The list is filled only when arguments exist, and
 * the "filterType" argument is decoded from its ordinal into filterType.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.fennevio.dvdprofiler.Model.constants.CollectionFilterType;
import com.fennevio.dvdprofiler.R;

public class FragmentFilterTypeList extends SherlockListFragment {

	/**
	 * Set by the opener before the list is shown; when null, a tap still closes the screen but
	 * reports nothing.
	 */
	public FilterTypeSelectionListener listener = null;
	/**
	 * Type of the filter being edited, decoded from the argument's ordinal.
	 */
	CollectionFilterType filterType;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ListView listView = (ListView) inflater.inflate(R.layout.view_list_standard, container, false);
		return listView;
	}


	@Override
	public void onListItemClick(ListView list, View view, int position,
			long id) {
		FilterTypeListAdapter adapter = (FilterTypeListAdapter) getListAdapter();
		if(listener != null) {
			listener.onTypeSelected((CollectionFilterType) adapter.getItem(position));
		}
		// Pops even when there is no listener, so the screen always closes on a tap.
		getFragmentManager().popBackStack();
	}


	@Override
	public void onStart() {
		super.onStart();
		Bundle bundle = getArguments();
		// Without arguments no adapter is set and the list stays empty.
		if(bundle != null) {
			// The ordinal must be within CollectionFilterType.values(), or the array access
			// throws.
			filterType = CollectionFilterType.values()[bundle.getInt("filterType")];

			FilterTypeListAdapter adapter = new FilterTypeListAdapter(this, getActivity());
			// Row positions follow this add order; onListItemClick reads the type back from the
			// adapter item, so a position and an enum ordinal need not match.
			adapter.add(CollectionFilterType.CollectionFilterTypeCollNum);
			adapter.add(CollectionFilterType.CollectionFilterTypeCOO);
			adapter.add(CollectionFilterType.CollectionFilterTypeEdition);
			adapter.add(CollectionFilterType.CollectionFilterTypeGenres);
			adapter.add(CollectionFilterType.CollectionFilterTypeLastWatched);
			adapter.add(CollectionFilterType.CollectionFilterTypeLoaned);
			adapter.add(CollectionFilterType.CollectionFilterTypeLocality);
			adapter.add(CollectionFilterType.CollectionFilterTypeMedia);
			adapter.add(CollectionFilterType.CollectionFilterTypeProdYear);
			adapter.add(CollectionFilterType.CollectionFilterTypePurchased);
			adapter.add(CollectionFilterType.CollectionFilterTypeRating);
			adapter.add(CollectionFilterType.CollectionFilterTypeReleased);
			adapter.add(CollectionFilterType.CollectionFilterTypeRuntime);
			adapter.add(CollectionFilterType.CollectionFilterTypeTags);
			adapter.add(CollectionFilterType.CollectionFilterTypeTitle);


			setListAdapter(adapter);
		}
	}
}
