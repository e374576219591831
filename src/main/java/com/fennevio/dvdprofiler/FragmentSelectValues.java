/*
 * Shows a list of values to pick for one kind of field, chosen by the "valType" argument: genre,
 * media, tag, rating or denomination. onStart builds a fresh SelectValuesAdapter each time and
 * fills it with header and value rows. The current choice is kept in selectedIds as a comma-joined
 * string of item values; clicks toggle values in it, and the adapter reads it back through
 * isSelected to draw check marks. In multi-select mode a Done menu item hands the string to
 * selectionListener and pops the back stack. Denomination lists pick a single value, which is
 * returned on the first click.
 */
package com.fennevio.dvdprofiler;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fennevio.dvdprofiler.Model.DVD.DVDCategory;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.DVD.Money;
import com.fennevio.dvdprofiler.Model.Collection.CollectionTag;
import com.fennevio.dvdprofiler.Model.Collection.CoverImages;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.Model.constants.CurrencyType;
import com.fennevio.dvdprofiler.Model.sync.Rating;
import com.fennevio.dvdprofiler.Model.sync.RatingGroup;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FragmentSelectValues extends RootFragment {

	/**
	 * Starts true and is set to false only for denomination lists. No code here sets it back to
	 * true.
	 */
	private boolean multiSelect = true;
	private ListView listView = null;
	public ValueSelectionListener selectionListener = null;
	/**
	 * Comma-joined item values, for example "3,12". This string is the value passed to the
	 * listener.
	 */
	public String selectedIds = "";
	/**
	 * Makes sure the "selectedIDs" argument seeds selectedIds only once. Later runs of onStart
	 * keep the toggles the user has made.
	 */
	private boolean selectionLoaded = false;
	
	/**
	 * Each tag's value is its sortOrder, formatted as a string.
	 */
	private void populateTags(SelectValuesAdapter adapter) {
		ArrayList<DVDCategory> categories = AppContext.getActiveDatabase().getTags();
		
		for (DVDCategory category : categories) {
			adapter.add(new SelectValuesItem(this, category.sortOrder, category.label));
		}
	}
	
	/**
	 * The value is the currency enum ordinal, so stored selections depend on the order of the enum
	 * constants.
	 */
	private void populateDenominations(SelectValuesAdapter adapter) {
		ArrayList<CurrencyType> currencyList = Money.getSortedCurrencies();
		
		for (CurrencyType currency : currencyList) {
			adapter.add(new SelectValuesItem(this, currency.ordinal(), Money.getCountryName(currency)));
		}
	}
	
	/**
	 * The value format is "{localityId;groupId;age;variant}". A "not rated" header and a fixed
	 * "{0;0;0;0}" entry come first, then one header per rating system followed by its ratings.
	 */
	private void populateRatings(SelectValuesAdapter adapter) {
		ArrayList<RatingGroup> ratingGroups = AppContext.getActiveDatabase().getRatingSystems();
		
		adapter.add(new SelectValuesItem(this, AppContext.getString2(R.string.not_rated)));
		adapter.add(new SelectValuesItem(this, "{0;0;0;0}", AppContext.getString2(R.string._nr_)));
		
		for (RatingGroup group : ratingGroups) {
			String header = String.format("%s: %s",
					AppContext.getInstance2().searchSettings.getDescription(group.localityId),
					group.description);
			
			adapter.add(new SelectValuesItem(this, header));
			
			ArrayList<Rating> ratings = AppContext.getActiveDatabase().getRatings(group.localityId, group.id);
			
			for (Rating rating : ratings) {
				String value = String.format("{%s;%s;%s;%s}", group.localityId, group.id, rating.age, rating.variant);
				
				adapter.add(new SelectValuesItem(this, value, rating.name));
			}
		}
	}
	
	private void populateMediaTypes(SelectValuesAdapter adapter) {
		adapter.add(new SelectValuesItem(this, AppContext.getString2(R.string.standard_media_types)));
		// The standard media types take negative values -1, -2 and -3, so they cannot clash with
		// custom indices, which are kept only when 0 or greater.
		adapter.add(new SelectValuesItem(this, -1, AppContext.getString2(R.string.dvd)));
		adapter.add(new SelectValuesItem(this, -2, AppContext.getString2(R.string.blu_ray)));
		adapter.add(new SelectValuesItem(this, -3, AppContext.getString2(R.string.hd_dvd)));
		adapter.add(new SelectValuesItem(this, AppContext.getString2(R.string.custom_media_types)));
		
		for (CoverImages coverImage : (ArrayList<CoverImages>) AppContext.getActiveDatabase().getCustomMediaTypeList().items) {
			if (coverImage.index >= 0) {
				adapter.add(new SelectValuesItem(this, coverImage.index, coverImage.title));
			}
		}
	}
	
	private void populateGenres(SelectValuesAdapter adapter) {
		ArrayList<SelectValuesItem> standardGenres = new ArrayList<SelectValuesItem>();
		ArrayList<SelectValuesItem> customGenres = new ArrayList<SelectValuesItem>();
		
		// Genre ids 1 to 29 are offered. Id 9 is always left out, and id 3 is left out when a
		// genre filter is set or the database is local-only.
		for (int i = 1; i <= 29; i++) {
			if (i != 9 &&
					!((i == 3) && AppContext.getInstance2().hasGenreFilter()) &&
					!((i == 3) && (AppContext.getActiveDatabase().connectionType == ConnectionType.ConnectionTypeLocalOnly))) {
				standardGenres.add(new SelectValuesItem(this, i, DVDProfile.getGenreName(i)));
			}
		}
		
		// Both groups are sorted by label, ignoring case, before being added under their headers.
		Collections.sort(standardGenres, new ValueNameComparator());
		
		for (CollectionTag tag : (ArrayList<CollectionTag>) AppContext.getActiveDatabase().getCollectionHolder().tags) {
			customGenres.add(new SelectValuesItem(this, tag.id, tag.name));
		}

		Collections.sort(customGenres, new ValueNameComparator());

		adapter.add(new SelectValuesItem(this, AppContext.getString2(R.string.standard_genres)));
		
		for (SelectValuesItem standardGenre : standardGenres) {
			adapter.add(standardGenre);
		}
		
		// The custom genres header is added only when at least one custom tag exists.
		if (customGenres.size() > 0) {
			adapter.add(new SelectValuesItem(this, AppContext.getString2(R.string.custom_genres)));
			
			for (SelectValuesItem customGenre : customGenres) {
				adapter.add(customGenre);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.listView = (ListView)inflater.inflate(R.layout.view_list_standard, container, false);
		
		getActivity().setTitle(R.string.app_name);
		// Each row click goes to toggleSelection with the clicked position.
		listView.setOnItemClickListener(new SelectValuesItemClickListener(this));
		
		return this.listView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem initialItem;
		
		menu.clear();
        
		initialItem = menu.add(0, 0, 0, R.string.done);
		initialItem.setIcon(R.drawable.ic_action_done).setShowAsAction(6);
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
		// Id 0 is the Done item added in onCreateOptionsMenu. The listener receives the whole
		// comma-joined selection before the screen is popped.
		case 0:
			if (this.selectionListener != null) {
				this.selectionListener.onSelectionChanged(this.selectedIds);
			}
			postEvent(2, this.selectedIds);
			getFragmentManager().popBackStack();
			result = true;
			break;
		default:
			break;
		}
		
		return(result);
	}
	
	/**
	 * Splits selectedIds on commas and looks for an exact string match. For example, with "3,12",
	 * value "1" gives false and "12" gives true.
	 */
	public boolean isSelected(String value) {
		boolean found = false;
		
		if (this.selectedIds != null) {
			String selectedIDs = this.selectedIds;
			List<String> selectedIDList = new ArrayList<String>(Arrays.asList(selectedIDs.split(",")));
			
			for (String id : selectedIDList) {
				if (id.equals(value)) {
					found = true;
					break;
				}
			}
		}
		
		return(found);
	}
	
	/**
	 * Position indexes the adapter set in onStart, so this needs onStart to have run first.
	 */
	public void toggleSelection(int position) {
		SelectValuesAdapter adapter = (SelectValuesAdapter)this.listView.getAdapter();
		SelectValuesItem item = (SelectValuesItem)adapter.getItem(position);
		
		// In single-select mode the listener gets only the clicked value and the back stack is
		// popped. The toggle below still runs on selectedIds.
		if (!this.multiSelect) {
			if (this.selectionListener != null) {
				this.selectionListener.onSelectionChanged(item.value);
			}
			getFragmentManager().popBackStack();
		}
		
		// With "1,5", clicking 5 leaves "1" and clicking 7 gives "1,5,7". Removing the last value
		// leaves "". A null or empty selection becomes just the clicked value.
		if (!TextUtils.isEmpty(this.selectedIds)) {
			List<String> selectedIDList = new ArrayList<String>(Arrays.asList(this.selectedIds.split(",")));
			String matchedId = null;
			
			for (String id : selectedIDList) {
				if (id.equals(item.value)) {
					matchedId = id;
					break;
				}
			}
			
			if (matchedId != null) {
				selectedIDList.remove(matchedId);
				this.selectedIds = TextUtils.join(",", selectedIDList);
				adapter.notifyDataSetChanged();
			} else {
				selectedIDList.add(item.value);
				this.selectedIds = TextUtils.join(",", selectedIDList);
				adapter.notifyDataSetChanged();
			}
		} else {
			this.selectedIds = item.value;
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();

		Bundle extra = getArguments();
		// Expects arguments with a "valType" key. An unknown type leaves the adapter empty.
		String valueType = extra.getString("valType");
		
		if (!this.selectionLoaded) {
			this.selectedIds = extra.getString("selectedIDs");
			this.selectionLoaded = true;
		}
		
		SelectValuesAdapter adapter = new SelectValuesAdapter(this, getActivity());
		
		if ("genre".equals(valueType)) {
			populateGenres(adapter);
		} else if ("media".equals(valueType)) {
			populateMediaTypes(adapter);
		} else if ("tag".equals(valueType)) {
			populateTags(adapter);
		} else if ("rating".equals(valueType)) {
			populateRatings(adapter);
		} else if ("denomination".equals(valueType)) {
			populateDenominations(adapter);
			this.multiSelect = false;
		}
		
		this.listView.setAdapter(adapter);
		
		// Only multi-select lists offer the Done menu item.
		if (this.multiSelect) {
			setHasOptionsMenu(true);
		}
	}

}
