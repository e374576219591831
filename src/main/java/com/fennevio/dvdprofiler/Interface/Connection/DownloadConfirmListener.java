/*
 * Positive-button handler of the download confirmation dialog; it reaches the fragment through the
 * click listener that built the dialog and starts the download there.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

class DownloadConfirmListener implements DialogInterface.OnClickListener
{
    final DownloadClickListener downloadListener;

    DownloadConfirmListener(DownloadClickListener listener)
    {
        super();
        downloadListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        downloadListener.fragment.startDownload();
    }
}
