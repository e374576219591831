/*
 * Saves the BD search toggle's state in the TitleSearchBD preference and turns the DVD toggle on
 * whenever BD is turned off. It then reloads the fragment's results.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.fennevio.dvdprofiler.util.AppContext;

class SearchBdCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final ToggleButton btnSearchDvd;
    final FragmentAddSearchResults fragment;

    SearchBdCheckListener(FragmentAddSearchResults fragment, ToggleButton btnSearchDvd) {
        this.fragment = fragment;
        this.btnSearchDvd = btnSearchDvd;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        boolean checked = buttonView.isChecked();
        AppContext.setPrefBoolean("TitleSearchBD", checked);

        // at least one of the two media types stays selected
        if (!checked) {
            // CompoundButton.setChecked only notifies listeners when the state actually changes,
            // so a DVD toggle that is already checked triggers nothing more.
            btnSearchDvd.setChecked(true);
        }
        fragment.loadResults();


    }
}
