/*
 * Edits the name and description (stored as query) of one filter set and saves it. The set is
 * loaded once from the setFileName argument, and both fields are filled from it, with text
 * watchers attached, only on the first start. saveName writes to the set's own path or, when it
 * has none, to a default file, then posts event 3 so FragmentFilterSetList reloads before this
 * screen pops.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.Model.Collection.CollectionFilter2;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;

import java.io.IOException;

public class FragmentFilterSetName extends RootFragment {

	CollectionFilter2 filterSet = new CollectionFilter2();
	private String fileName = null;
	private boolean fieldsLoaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {




		return inflater.inflate(R.layout.view_filter_set_name, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();


		Bundle bundle = getArguments();

		// The arguments must be set, or getString is called on null.
		fileName = bundle.getString("setFileName");
		// The set is loaded and the watchers added once, so a restart keeps the typed text.
		if(fileName != null && !fieldsLoaded) {
			try {
				filterSet.loadFromFile(fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (!fieldsLoaded) {
			findEditText(R.id.txtName).setText(filterSet.name);
			findEditText(R.id.txtName).addTextChangedListener(new NameTextWatcher(this));
			findEditText(R.id.txtDescription).setText(filterSet.query);
			findEditText(R.id.txtDescription).addTextChangedListener(new DescriptionTextWatcher(this));
			fieldsLoaded = true;
		}
		// Save starts enabled only when the set already has a non-empty name.
		findButton(R.id.btnSave).setEnabled(!TextUtils.isEmpty(filterSet.name));
		findButton(R.id.btnSave).setOnClickListener(new FilterSetNameClickListener(this));

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		AppContext.focusAndShowKeyboard(getActivity(), findEditText(R.id.txtName));
		
		
	}

	final void saveName() {
		try {
			// A set with no filePath goes to saveToDefaultFile; a loaded set overwrites its own
			// file.
			if(TextUtils.isEmpty(filterSet.filePath)) {
				filterSet.saveToDefaultFile();
			} else {
				filterSet.saveToFile(filterSet.filePath);
			}
			postEvent(3, null);
			getFragmentManager().popBackStack();
		} catch (IOException e) {
			// A failed save is only reported through printError; the screen stays open and no
			// event is posted.
			AppContext.printError(e);
		}
		
	
		
	}
}
