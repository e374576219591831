/*
 * Click handler for the upload button, mirroring the download one with the test reversed. The
 * upload starts at once unless the local item count is smaller than the active database's
 * imageWidth value, in which case a confirmation dialog comes first.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.app.AlertDialog;
import android.view.View;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

class UploadClickListener implements View.OnClickListener
{
    final FragmentDPOUpdate fragment;

    UploadClickListener(FragmentDPOUpdate aFragment)
    {
        super();
        fragment = aFragment;
    }

    @Override
    public void onClick(View view)
    {
        // Ask for confirmation before the larger online collection is replaced by the local one
        if (AppContext.getActiveDatabase().countCollectionItems() < AppContext.getActiveDatabase().imageWidth)
        {
            // Here imageWidth fills the first number and the local count the second; e.g. 50 local
            // against 200 gives 200 then 50, while equal counts skip the dialog.
            String replace = String.format(AppContext.getString2(R.string.replace_online), AppContext.getActiveDatabase().imageWidth, AppContext.getActiveDatabase().countCollectionItems());

            // Only the positive button uploads; Cancel has no listener and just closes the dialog.
            new AlertDialog.Builder(fragment.getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.upload_collection)
                    .setMessage(replace)
                    .setPositiveButton(R.string.upload, new UploadConfirmListener(this))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
        else
        {
            fragment.startUpload();
        }
    }
}
