package com.fennevio.dvdprofiler.Interface.Personalize;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reloads the list on every change of the search text, so the rows follow the typed name.
 */
class SortClickListener implements TextWatcher {
    final FragmentRetailerList fragment;

    SortClickListener(FragmentRetailerList fragment) {

        this.fragment = fragment;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filters in onTextChanged, so the list reloads once per change before afterTextChanged
        // runs. The new text is not handed over.
        fragment.filterList();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
