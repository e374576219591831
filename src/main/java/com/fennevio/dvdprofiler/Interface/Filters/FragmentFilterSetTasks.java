/*
 * Shows one filter set's name, description and sort settings, with buttons to rename, edit
 * filters, change sort, flip sort direction and delete. The set is reread from the setFileName
 * argument on every onStart, so returning from the rename screen shows the new name. renameSet,
 * confirmDelete, showSortOptions and saveSetFile are package-visible and work on the shared
 * filterSet and fileName. Each button gets its own listener object built with this fragment.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.Model.Collection.CollectionCategory;
import com.fennevio.dvdprofiler.Model.Collection.CollectionFilter2;
import com.fennevio.dvdprofiler.Model.constants.SortOrder;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;

import java.io.IOException;

public class FragmentFilterSetTasks extends RootFragment {


	CollectionFilter2 filterSet = new CollectionFilter2();
	String fileName;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {




		View rootView = inflater.inflate(R.layout.view_filter_set_tasks, container, false);

		findButtonIn(rootView, R.id.btnRename).setOnClickListener(new FilterSetTasksRenameClickListener(this));
		findButtonIn(rootView, R.id.btnEdit).setOnClickListener(new FilterSetOpenFiltersClickListener(this));
		findButtonIn(rootView, R.id.btnSort).setOnClickListener(new FilterSetTasksOptionOneClickListener(this));
		findImageButton(rootView, R.id.btnSortAscDesc).setOnClickListener(new SortDirectionClickListener(this, rootView));
		findButtonIn(rootView, R.id.btnDelete).setOnClickListener(new FilterSetTasksOptionTwoClickListener(this));
		doneActionEnabled = true;


		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();


		Bundle bundle = getArguments();

		fileName = bundle.getString("setFileName");
		try {
			// A load failure is only logged; the screen then shows whatever filterSet already
			// held.
			filterSet.loadFromFile(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		findTextView(R.id.tvName).setText(filterSet.name);
		findTextView(R.id.tvDesc).setText(filterSet.query);
		// The sort button reads as the sort_s format string filled with the label of the set's
		// sortBy.
		findButton(R.id.btnSort).setText(String.format(AppContext.getString2(R.string.sort_s), CollectionCategory.getSortLabel(filterSet.sortBy)));
		findImageButtonById(R.id.btnSortAscDesc)
		.setImageResource(filterSet.ascending ? R.drawable.menu_ascending : R.drawable.menu_descending);
		


	}

	/**
	 * Opens the name screen on this set's file; saving there pops back here, and onStart then
	 * reloads the new name.
	 */
	final void renameSet() {

		Bundle bundle = new Bundle();
		bundle.putString("setFileName", fileName);

		FragmentFilterSetName detailFragment = new FragmentFilterSetName();
		detailFragment.setArguments(bundle);
		AppContext.replaceFragment(this, detailFragment);
	}

	/**
	 * Yes is handled by FilterSetDeleteDialogListener, built with this fragment; No has no
	 * listener, so it only closes the dialog.
	 */
	final void confirmDelete() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert
		.setTitle(R.string.delete_filter_set)
		.setMessage(R.string.delete_this_filter_set_)
		.setPositiveButton(R.string.yes, new FilterSetDeleteDialogListener(this))
		.setNegativeButton(R.string.no, null)
		.show();
	}
	final void showSortOptions() {
		// Labels follow SortOrder declaration order, so a row position equals the ordinal; that is
		// why the current choice is checked with sortBy.ordinal(), with ordinal 2 marking the
		// third row.
		String[] listItems = new String[SortOrder.values().length];
		int index = 0;
		for(SortOrder sortOrder : SortOrder.values()) {
			listItems[index++] = CollectionCategory.getSortLabel(sortOrder);
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(R.string.sort_order);
		alert.setSingleChoiceItems(listItems, filterSet.sortBy.ordinal(), new SortOrderDialogListener(this)).show();

	}
	/**
	 * Errors are only logged, so the caller gets no sign that the set was not written.
	 */
	final void saveSetFile() {
		try {
			filterSet.saveToFile(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
