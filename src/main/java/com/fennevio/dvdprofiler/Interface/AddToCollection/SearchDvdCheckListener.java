/*
 * Saves the DVD search toggle's state in the TitleSearchDVD preference and turns the BD toggle on
 * whenever DVD is turned off. It then reloads the fragment's results.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.fennevio.dvdprofiler.util.AppContext;

class SearchDvdCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final ToggleButton btnSearchBD;

    final FragmentAddSearchResults fragment;

    SearchDvdCheckListener(FragmentAddSearchResults fragment, ToggleButton btnSearchBD) {
        this.fragment = fragment;
        this.btnSearchBD = btnSearchBD;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        boolean checked = buttonView.isChecked();
        AppContext.setPrefBoolean("TitleSearchDVD", checked);

        // at least one of the two media types stays selected
        if (!checked) {
            // CompoundButton.setChecked only notifies listeners when the state actually changes,
            // so a BD toggle that is already checked triggers nothing more.
            btnSearchBD.setChecked(true);
        }
        fragment.loadResults();


    }
}
