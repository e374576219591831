/*
 * Editor screen for a single collection filter. The filter is built from the fragment arguments,
 * and refreshView shows only the comparison radio buttons and value widget that fit its type.
 * Separate selector fragments for the type, locality, COO or list values write their choices back
 * into the same filter through the listener callbacks. The Done menu item appears only while
 * isValueValid holds, and updateDatePicker has the menu rebuilt after each refresh. Saving copies
 * any shown text into the filter, hands it to the listener and pops the back stack.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import com.fennevio.dvdprofiler.FragmentSelectValues;
import com.fennevio.dvdprofiler.Interface.AddToCollection.FragmentSelectCOO;
import com.fennevio.dvdprofiler.Interface.AddToCollection.FragmentSelectLocality;
import com.fennevio.dvdprofiler.Interface.AddToCollection.ItemSelectionListener;
import com.fennevio.dvdprofiler.Interface.AddToCollection.LocalitySelectListener;
import com.fennevio.dvdprofiler.Model.Collection.CollectionFilter;
import com.fennevio.dvdprofiler.Model.constants.CollectionFilterComparison;
import com.fennevio.dvdprofiler.Model.constants.CollectionFilterType;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.ValueSelectionListener;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.Date;

public class FragmentFilterEdit extends RootFragment implements
		LocalitySelectListener, ItemSelectionListener, FilterTypeSelectionListener, ValueSelectionListener {

	/**
	 * Receives the filter through onItemAdded in saveFilter and through onItemRemoved in
	 * applyFilter; when null, both methods still run but report to no one.
	 */
	public FilterItemListener listener = null;

	/**
	 * Built once from the arguments in onActivityCreated, then changed in place by the selector
	 * callbacks; every refresh reads from it.
	 */
	CollectionFilter filter = null;

	/**
	 * True only while refreshView sets up the widgets; the finally block resets it even if
	 * something there throws.
	 */
	public boolean updating = false;

	/**
	 * Passes the current type as its ordinal and registers this fragment, so the choice comes back
	 * through onTypeSelected.
	 */
	final void openFilterTypeSelector()
	{
		FragmentFilterTypeList filterTypeList = new FragmentFilterTypeList();
		Bundle args = new Bundle();
		args.putInt("filterType", filter.filterType.ordinal());
		filterTypeList.setArguments(args);

		filterTypeList.listener = this;

		showFragment(filterTypeList);
	}

	/**
	 * Locality and COO have their own pickers; every other type gets the generic value list,
	 * seeded with the current value string.
	 */
	final void openValueSelector()
	{
		switch(filter.filterType)
		{
			case CollectionFilterTypeLocality:
				openLocalitySelector();
				break;
			case CollectionFilterTypeCOO:
				openCooSelector();
				break;
			default:
			{
				FragmentSelectValues selector = new FragmentSelectValues();
				Bundle args = new Bundle();
				args.putString("selectedIDs", filter.value);
				// Only rating, genres, tags and media set valType; any other type sends
				// selectedIDs alone.
				switch(filter.filterType)
				{
					case CollectionFilterTypeRating:
						args.putString("valType", "rating");
						break;
					case CollectionFilterTypeGenres:
						args.putString("valType", "genre");
						break;
					case CollectionFilterTypeTags:
						args.putString("valType", "tag");
						break;
					case CollectionFilterTypeMedia:
						args.putString("valType", "media");
						break;
				}

				selector.selectionListener = this;

				selector.setArguments(args);

				showFragment(selector);
			}
			break;
		}
	}

	/**
	 * The stored value is parsed as a locality ID, with -1 passed as the fallback; the pick
	 * returns through onLocalityPicked.
	 */
	private void openLocalitySelector()
	{
		FragmentSelectLocality selector = new FragmentSelectLocality();
		Bundle args = new Bundle();
		args.putInt("selectedLocality", AppContext.parseInt(filter.value, -1));
		selector.setArguments(args);
		selector.localityListener = this;
		showFragment(selector);
	}

	/**
	 * Same pattern as the locality picker, with this fragment set as the COO selector's
	 * selectionListener.
	 */
	private void openCooSelector()
	{
		FragmentSelectCOO selector = new FragmentSelectCOO();
		Bundle args = new Bundle();
		args.putInt("selectedCOO", AppContext.parseInt(filter.value, -1));
		selector.setArguments(args);
		selector.selectionListener = this;
		showFragment(selector);
	}

	/**
	 * Everything type-specific is hidden first and only the parts for the current type are shown
	 * again, so switching types never leaves the old type's widgets visible.
	 */
	private void refreshView() {
		updating = true;
		try {
			((Button) getView().findViewById(R.id.btnFilterType)).setText(CollectionFilter.getTypeLabel(filter.filterType));
			
			RadioButton rbComparison1 = ((RadioButton) getView().findViewById(R.id.rbComparison1));
			RadioButton rbComparison2 = ((RadioButton) getView().findViewById(R.id.rbComparison2));
			RadioButton rbComparison3 = ((RadioButton) getView().findViewById(R.id.rbComparison3));
			RadioButton rbComparison4 = ((RadioButton) getView().findViewById(R.id.rbComparison4));

			rbComparison1.setVisibility(View.GONE);
			rbComparison2.setVisibility(View.GONE);
			rbComparison3.setVisibility(View.GONE);
			rbComparison4.setVisibility(View.GONE);

			DatePicker datePicker = ((DatePicker) getView().findViewById(R.id.dpDate));
			EditText editValue = ((EditText) getView().findViewById(R.id.editValue));
			Button btnValue = ((Button) getView().findViewById(R.id.btnValue));
      
			editValue.setVisibility(View.GONE);
			btnValue.setVisibility(View.GONE);
			datePicker.setVisibility(View.GONE);
			
			// Each case shows two to four comparisons and at most one value widget. For example, a
			// production year filter set to equal-to gets less than, equal to (checked) and
			// greater than, plus the text field. A loaned filter gets three radio buttons and no
			// value widget.
			switch (filter.filterType) {
			case CollectionFilterTypeTitle:
			case CollectionFilterTypeEdition:
				setupComparison(rbComparison1, R.string.starts_with, CollectionFilterComparison.CollectionFilterCompStartsWith);
				setupComparison(rbComparison2, R.string.contains, CollectionFilterComparison.CollectionFilterCompContains);
        
				editValue.setVisibility(View.VISIBLE);
				break;
			case CollectionFilterTypeProdYear:
			case CollectionFilterTypeRuntime:
			case CollectionFilterTypeCollNum:
				setupComparison(rbComparison1, R.string.less_than, CollectionFilterComparison.CollectionFilterCompLessThan);
				setupComparison(rbComparison2, R.string.equal_to, CollectionFilterComparison.CollectionFilterCompEqualTo);
				setupComparison(rbComparison3, R.string.greater_than, CollectionFilterComparison.CollectionFilterCompGreaterThan);
        
				editValue.setVisibility(View.VISIBLE);
				break;
			case CollectionFilterTypeGenres:
			case CollectionFilterTypeTags:
			case CollectionFilterTypeMedia:
				setupComparison(rbComparison1, R.string.any_of, CollectionFilterComparison.CollectionFilterCompAnyOf);
				setupComparison(rbComparison2, R.string.all_of, CollectionFilterComparison.CollectionFilterCompContainsAll);
				setupComparison(rbComparison3, R.string.none_of, CollectionFilterComparison.CollectionFilterCompNoneOf);

				Log.i("KSC", AppContext.getString2(R.string.none_of));
        
				btnValue.setVisibility(View.VISIBLE);
				break;
			case CollectionFilterTypeLocality:
			case CollectionFilterTypeCOO:
				setupComparison(rbComparison1, R.string.equal_to, CollectionFilterComparison.CollectionFilterCompEqualTo);
				setupComparison(rbComparison2, R.string.not_equal_to, CollectionFilterComparison.CollectionFilterCompNotEqualTo);
        
				btnValue.setVisibility(View.VISIBLE);
				break;
			case CollectionFilterTypeReleased:
			case CollectionFilterTypePurchased:
				setupComparison(rbComparison1, R.string.before, CollectionFilterComparison.CollectionFilterCompBefore);
				setupComparison(rbComparison2, R.string.on, CollectionFilterComparison.CollectionFilterCompOn);
				setupComparison(rbComparison3, R.string.after, CollectionFilterComparison.CollectionFilterCompAfter);
        
				datePicker.setVisibility(View.VISIBLE);
				break;
			case CollectionFilterTypeLastWatched:
				setupComparison(rbComparison1, R.string.before, CollectionFilterComparison.CollectionFilterCompBefore);
				setupComparison(rbComparison2, R.string.after, CollectionFilterComparison.CollectionFilterCompAfter);
				setupComparison(rbComparison3, R.string.ever, CollectionFilterComparison.CollectionFilterCompEver);
				setupComparison(rbComparison4, R.string.never, CollectionFilterComparison.CollectionFilterCompNever);
        
				datePicker.setVisibility(View.VISIBLE);
				break;
			case CollectionFilterTypeRating:
				setupComparison(rbComparison1, R.string.any_of, CollectionFilterComparison.CollectionFilterCompAnyOf);
				setupComparison(rbComparison2, R.string.none_of, CollectionFilterComparison.CollectionFilterCompNoneOf);
        
				btnValue.setVisibility(View.VISIBLE);
				break;
			case CollectionFilterTypeLoaned:
				setupComparison(rbComparison1, R.string.loaned, CollectionFilterComparison.CollectionFilterCompLoaned);
				setupComparison(rbComparison2, R.string.not_loaned, CollectionFilterComparison.CollectionFilterCompNotLoaned);
				setupComparison(rbComparison3, R.string.never_loaned, CollectionFilterComparison.CollectionFilterCompNever);
				break;
			}
			// The button label is refreshed even while the button is hidden; the text field is
			// filled only when it is shown.
			btnValue.setText(filter.getDisplayValue(true));

			if (editValue.getVisibility() == View.VISIBLE) {
				editValue.setText(filter.getDisplayValue(false));
			}                                        

			if (datePicker.getVisibility() == View.VISIBLE) {
				// A value that fails to parse as a date is only logged, so the picker keeps the
				// date it already shows, which after onCreateView is today.
				try {
					Date d = AppContext.parseDateLong(filter.value);
					datePicker.updateDate(AppContext.getYear(d), AppContext.getMonth(d), AppContext.getDayOfMonth(d));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}    

			// With no text field on screen, the keyboard is hidden.
			if (editValue.getVisibility() == View.GONE) {
				AppContext.hideKeyboard(getActivity());
			}

			updateDatePicker();

			Button btnDelete = (Button) getView().findViewById(R.id.btnDelete);

			// a negative index marks a new filter, which cannot be deleted yet
			if (filter.index < 0) {
				btnDelete.setVisibility(View.GONE);
			}
		} finally {
			updating = false;
		}
	}

	/**
	 * Stores the comparison as the button's tag and shows the label. The button is checked only
	 * when the comparison equals the filter's current one.
	 */
	private void setupComparison(RadioButton rb, int labelId, CollectionFilterComparison compType) {
		rb.setTag(compType);
		rb.setText(AppContext.getString2(labelId));
		rb.setVisibility(View.VISIBLE);

		rb.setChecked(filter.comparison.equals(compType));
	}

	/**
	 * For last-watched filters, the picker is enabled only for before and after, so ever and never
	 * disable it; a missing comparison is first set to the default. Every other type keeps the
	 * picker enabled.
	 */
	public void updateDatePicker() {
		DatePicker datePicker = (DatePicker) getView().findViewById(R.id.dpDate);

		if (filter.filterType.equals(CollectionFilterType.CollectionFilterTypeLastWatched)) {
			if (filter.comparison == null) {
				filter.setDefaultComparison();
			}
			datePicker.setEnabled(filter.comparison.equals(CollectionFilterComparison.CollectionFilterCompBefore) ||
					filter.comparison.equals(CollectionFilterComparison.CollectionFilterCompAfter));
		} else {
			datePicker.setEnabled(true);
		}

		// Rebuilding the options menu runs onCreateOptionsMenu again, so the Done item follows the
		// current validity.
		getSherlockActivity().supportInvalidateOptionsMenu();        
	}

	/**
	 * Text types are judged by the text field itself, since its text reaches filter.value only in
	 * saveFilter. List types need a non-empty value, while locality, COO and review accept any
	 * non-null value, and date types always pass. Types without a case, such as loaned, keep the
	 * initial true.
	 */
	public boolean isValueValid() {
		boolean isValid = true;

		EditText editValue = ((EditText) getView().findViewById(R.id.editValue));

		switch (filter.filterType) {                
		case CollectionFilterTypeTitle:
		case CollectionFilterTypeProdYear:
		case CollectionFilterTypeRuntime:
		case CollectionFilterTypeCollNum:
		case CollectionFilterTypeEdition:
			isValid = editValue.getText().length() > 0;
			break;
		case CollectionFilterTypeGenres:
		case CollectionFilterTypeRating:
		case CollectionFilterTypeTags:
		case CollectionFilterTypeMedia:
			isValid = filter.value != null && filter.value.length() > 0;
			break;                
		case CollectionFilterTypeLocality:
		case CollectionFilterTypeCOO:
		case CollectionFilterTypeReview:
			isValid = filter.value != null;
			break;                
		case CollectionFilterTypeReleased:
		case CollectionFilterTypePurchased:
		case CollectionFilterTypeLastWatched:
			isValid = true;
			break;                
		}

		return isValid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.view_filter_edit, container, false);
		((Button) rootView.findViewById(R.id.btnFilterType)).setOnClickListener( new FilterEditSaveListener(this) );

		((Button) rootView.findViewById(R.id.btnDelete)).setOnClickListener( new FilterEditCancelListener(this) );

		(((RadioButton) rootView.findViewById(R.id.rbComparison1))).setOnCheckedChangeListener( new FilterEditCompTypeListener(this) );

		(((RadioButton) rootView.findViewById(R.id.rbComparison2))).setOnCheckedChangeListener( new FilterEditValueListener(this) );

		(((RadioButton) rootView.findViewById(R.id.rbComparison3))).setOnCheckedChangeListener( new FilterEditMatchListener(this) );

		(((RadioButton) rootView.findViewById(R.id.rbComparison4))).setOnCheckedChangeListener( new FilterEditOptionListener(this) );

		((EditText) rootView.findViewById(R.id.editValue)).addTextChangedListener( new FilterEditTextListener(this) );

		// The picker starts on today's date; for date types refreshView later moves it to the
		// filter's date.
		DatePicker datePicker = ((DatePicker) rootView.findViewById(R.id.dpDate));
		Date today = AppContext.getToday();
		datePicker.init(AppContext.getYear(today), AppContext.getMonth(today), AppContext.getDayOfMonth(today), new FilterEditDateListener(this));

		((Button) rootView.findViewById(R.id.btnValue)).setOnClickListener( new FilterEditClickListener(this) );

		return rootView;
	}

	/**
	 * All selector screens open through here, replacing this fragment via
	 * AppContext.replaceFragment.
	 */
	protected void showFragment(Fragment f)
	{
		AppContext.replaceFragment(this, f);
	}

	/**
	 * Rebuilt from scratch each time. The Done item uses ID 0, which onOptionsItemSelected
	 * handles, and is left out while isValueValid is false.
	 */
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		menu.clear();
		if (isValueValid()) {
			menu.add(0, 0, 0, R.string.done).setIcon(R.drawable.ic_action_done).setShowAsAction(6);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * A new type resets the comparison and value to its defaults, since the old ones belong to the
	 * previous type. The screen is redrawn by the refreshView calls in onResume and
	 * onActivityCreated.
	 */
	@Override
	public void onTypeSelected(CollectionFilterType t) {
		this.filter.filterType = t;
		filter.setDefaultComparison();
		filter.resetValue();
	}

	/**
	 * Stores the generic selector's result string unchanged, in the same form openValueSelector
	 * passes back as selectedIDs.
	 */
	@Override
	public void onSelectionChanged(String newSelection) {
		this.filter.value = newSelection;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {			
		case 0:
			// Saving comes first because saveFilter reads the text field from this fragment's
			// view, which leaves once the back stack is popped.
			saveFilter();
			AppContext.hideKeyboard(getActivity());

			getFragmentManager().popBackStack();
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	/**
	 * Only a visible text field overwrites the value; for the other types filter.value stays as
	 * the selectors and listeners left it, and text typed under an earlier type is ignored.
	 */
	public void saveFilter() {
		EditText editValue = (EditText )getView().findViewById(R.id.editValue);
		if (editValue.getVisibility() == View.VISIBLE) {
			filter.value = editValue.getText().toString();
		}

		if (listener != null) {
			listener.onItemAdded(filter);
		}        
	}

	/**
	 * Stores the ID as a decimal string, e.g. 42 becomes 42 as text, which openLocalitySelector
	 * parses back on the next visit.
	 */
	@Override
	public void onLocalityPicked(int localityID) {
		this.filter.value = String.format("%d", localityID);
	}

	/**
	 * Reports the filter through onItemRemoved and returns to the previous screen without copying
	 * the typed text.
	 */
	public void applyFilter() {
		if (listener != null) {
			listener.onItemRemoved(filter);
		}
		getFragmentManager().popBackStack();
	}

	/**
	 * Same decimal-string form as onLocalityPicked, e.g. 7 becomes the text 7.
	 */
	@Override
	public void onItemSelected(int itemID) {
		this.filter.value = String.format("%d", itemID);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The arguments are read only while filter is null. When the same instance comes back from
		// a selector, its filter already holds the new choices, and reading the arguments again
		// would overwrite them.
		if (filter == null) {
			Bundle args = getArguments();

			filter = new CollectionFilter();
			// Type and comparison arrive as enum ordinals. A missing key reads as 0 and picks the
			// first constant, and an ordinal outside the enum throws.
			filter.filterType = CollectionFilterType.values()[args.getInt("filterType")];
			filter.comparison = CollectionFilterComparison.values()[args.getInt("compType")];
			filter.value = args.getString("compValue");
			filter.index = args.getInt("filterIndex");                        

			setHasOptionsMenu(true);
		}

		// Runs on every activity creation, not just the first, so the rebuilt widgets match the
		// filter.
		refreshView();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Refreshing on resume shows changes a selector screen made to the filter while this one was
	 * hidden.
	 */
	@Override
	public void onResume() {
		super.onResume();

		refreshView();
	}
  
}
