/*
 * Saves the HighResThumbs preference from the toggle and then asks the settings fragment to show
 * its rebuild confirmation; the preference is stored before the dialog appears.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.view.View;
import android.widget.ToggleButton;

import com.fennevio.dvdprofiler.util.AppContext;

class HighResThumbsToggleListener implements View.OnClickListener {

    final FragmentSettings settings;

    HighResThumbsToggleListener(FragmentSettings f) {
        settings = f;
    }

    @Override
    public void onClick(View v) {
        AppContext.setPrefBoolean("HighResThumbs", ((ToggleButton)v).isChecked());
        settings.showRebuildConfirmation();
    }

}
