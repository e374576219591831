/*
 * Positive-button handler of the upload confirmation dialog; it reaches the fragment through the
 * click listener that built the dialog and starts the upload there.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

class UploadConfirmListener implements DialogInterface.OnClickListener
{
    final UploadClickListener uploadListener;

    UploadConfirmListener(UploadClickListener listener)
    {
        super();
        uploadListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        uploadListener.fragment.startUpload();
    }
}
