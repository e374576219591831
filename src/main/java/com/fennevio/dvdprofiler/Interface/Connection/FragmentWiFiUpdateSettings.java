/*
 * Screen of WiFi update options held on the active database: a button that shows the maximum image
 * resolution and two toggles. onStart copies the current values into the controls each time the
 * screen starts. Listeners that hold this fragment handle the changes the user makes.
 * showImageSizePicker offers every resolution in a single-choice dialog.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.constants.WiFiImageResolution;
import com.fennevio.dvdprofiler.Model.sync.CollectionSync;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentWiFiUpdateSettings extends RootFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_conn_update_wifi_options,container, false);
        findButtonIn(view, R.id.btnMaxImageSize).setOnClickListener(new WiFiUpdateSettingsBackListener(this));
        findToggleButtonIn(view,R.id.tbtnFrontImages).setOnCheckedChangeListener(new WiFiUpdateNotifyToggleListener(this));
        findToggleButtonIn(view,R.id.tbtnBackImages).setOnCheckedChangeListener(new WiFiUpdateOptionToggleListener(this));
        return view;
    }



    public void showImageSizePicker() {
        // Labels follow enum declaration order, so a list index equals the constant's ordinal. For
        // example, if the current value is the third constant, ordinal 2 preselects the third
        // label.
        WiFiImageResolution[] imagesize = WiFiImageResolution.values();
        String[] imageLabels = new String[imagesize.length];

        int i=0;
        for(WiFiImageResolution is:imagesize){
            imageLabels[i++] = CollectionSync.getImageResolutionTitle(is);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.max_image_resolution);
        builder.setSingleChoiceItems(imageLabels, AppContext.getActiveDatabase().imageResolution.ordinal(), new ImageSizeSelectListener(this));
        builder.show();
    }

    @Override
    public void onStart() {
        // Set before super.onStart(), so it is already true while the base class starts.
        this.doneActionEnabled = true;
        super.onStart();
        findButton(R.id.btnMaxImageSize).setText(CollectionSync.getImageResolutionTitle(AppContext.getActiveDatabase().imageResolution));
        // The front-images toggle reflects autoSync and the back-images toggle reflects
        // autoDownload.
        findToggleButton(R.id.tbtnFrontImages).setChecked(AppContext.getActiveDatabase().autoSync);
        findToggleButton(R.id.tbtnBackImages).setChecked(AppContext.getActiveDatabase().autoDownload);
    }

}
