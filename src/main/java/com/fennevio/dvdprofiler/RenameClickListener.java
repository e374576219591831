package com.fennevio.dvdprofiler;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Live search: every change of the search field's text filters the collection list again.
 */
class RenameClickListener implements TextWatcher {
    final SearchActionModeCallback callback;

    RenameClickListener(SearchActionModeCallback searchCallback) {
        this.callback = searchCallback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after the edit is applied, so the fragment gets the complete new text. An emptied
        // field passes an empty string.
        this.callback.fragment.setSearchText(s.toString());
    }
}
