/*
 * Click handler for the download button that starts the download at once unless the local item
 * count is greater than the active database's imageWidth value. In that case it first shows a
 * confirmation dialog, and only its positive button starts the download.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.app.AlertDialog;
import android.view.View;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

class DownloadClickListener implements View.OnClickListener
{
    final FragmentDPOUpdate fragment;

    DownloadClickListener(FragmentDPOUpdate aFragment)
    {
        super();
        fragment = aFragment;
    }

    @Override
    public void onClick(View view)
    {
        // Ask for confirmation before the larger local collection is replaced by the online one
        if (AppContext.getActiveDatabase().countCollectionItems() > AppContext.getActiveDatabase().imageWidth)
        {
            // The local count goes first and imageWidth second, so replace_local must take its two
            // numbers in that order; e.g. 120 and 80 fill them as 120 then 80, while equal counts
            // never reach here.
            String replace = String.format(AppContext.getString2(R.string.replace_local), AppContext.getActiveDatabase().countCollectionItems(), AppContext.getActiveDatabase().imageWidth);
            // A null negative listener makes Cancel only dismiss the dialog.
            new AlertDialog.Builder(fragment.getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.download_collection)
                    .setMessage(replace)
                    .setPositiveButton(R.string.download, new DownloadConfirmListener(this))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
        else
        {
            fragment.startDownload();
        }
    }
}
