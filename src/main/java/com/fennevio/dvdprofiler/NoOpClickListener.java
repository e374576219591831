/*
 * Dialog button handler whose onClick does nothing, so a click causes only the dialog's own
 * handling.
 */
package com.fennevio.dvdprofiler;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final ActivityMain activity;

    NoOpClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
