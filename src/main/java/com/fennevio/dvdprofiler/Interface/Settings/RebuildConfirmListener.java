/*
 * Starts the thumbnail rebuild on the settings fragment when the dialog button it is attached to
 * is pressed, whatever button index arrives.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.content.DialogInterface;

class RebuildConfirmListener implements DialogInterface.OnClickListener {
    final FragmentSettings settings;

    RebuildConfirmListener(FragmentSettings fragment)
    {
        this.settings = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        settings.startThumbnailRebuild();
    }
}
