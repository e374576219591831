/*
 * Cancel handler for the thumbnail rebuild's progress dialog: turns keep-screen-on off on the
 * settings view and cancels the fragment's rebuild task.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.content.DialogInterface;

class RebuildCancelListener implements DialogInterface.OnCancelListener {
    final FragmentSettings fragment;

    RebuildCancelListener(FragmentSettings fragmentsettings) {
        super();
        this.fragment = fragmentsettings;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        fragment.getView().setKeepScreenOn(false);
        fragment.thumbnailTask.cancel(true);
    }
}
