package com.fennevio.dvdprofiler.Interface.Filters;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Refreshes the editor while the value is typed, so the done action follows isValueValid; changes
 * made by refreshView itself are skipped.
 */
class FilterEditTextListener implements TextWatcher {
	final FragmentFilterEdit edit;

	FilterEditTextListener(FragmentFilterEdit edit) {
		this.edit = edit;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// refreshView raises updating while it sets the text itself. Without this check its own
		// change would trigger another refresh.
		if (!edit.updating) {
			edit.updateDatePicker();
		}
	}
}
