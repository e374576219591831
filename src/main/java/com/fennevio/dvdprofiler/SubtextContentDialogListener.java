/*
 * Applies the row picked in the custom subtext dialog: the index becomes a
 * ListDisplaySubtextContent by ordinal and is stored on the fragment and in preferences under
 * CLSubtextContentType, then the list is refreshed before the dialog closes.
 */
package com.fennevio.dvdprofiler;

import android.content.DialogInterface;

import com.fennevio.dvdprofiler.Model.constants.ListDisplaySubtextContent;
import com.fennevio.dvdprofiler.util.AppContext;

class SubtextContentDialogListener implements DialogInterface.OnClickListener {

    final ListDisplayActionModeCallback displayCallback;

    SubtextContentDialogListener(ListDisplayActionModeCallback callback) {
        displayCallback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        displayCallback.collectionList.subtextContent = ListDisplaySubtextContent.values()[i];
        AppContext.setPrefInt("CLSubtextContentType", displayCallback.collectionList.subtextContent.ordinal());
        displayCallback.collectionList.refreshList();
        dialogInterface.dismiss();
    }
}
