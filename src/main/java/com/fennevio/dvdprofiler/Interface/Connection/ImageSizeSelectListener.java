/*
 * Picker handler that stores the chosen image resolution on the active database, resets the
 * collection, relabels the maximum image size button and closes the picker.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

import com.fennevio.dvdprofiler.Model.sync.CollectionSync;
import com.fennevio.dvdprofiler.Model.constants.WiFiImageResolution;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

class ImageSizeSelectListener implements DialogInterface.OnClickListener {
	ImageSizeSelectListener(FragmentWiFiUpdateSettings fragment){
		this.fragment = fragment;
	}
	
	final FragmentWiFiUpdateSettings fragment;
	
	public void onClick(DialogInterface dialog, int which) {
		
		// which is used as the enum ordinal, so picker items must follow declaration order; which
		// 1 picks values()[1].
		AppContext.getActiveDatabase().imageResolution = WiFiImageResolution.values()[which];
		AppContext.resetCollection();
		
		fragment.findButton(R.id.btnMaxImageSize).setText(CollectionSync.getImageResolutionTitle(AppContext.getActiveDatabase().imageResolution));
		
		dialog.dismiss();
	}
}
