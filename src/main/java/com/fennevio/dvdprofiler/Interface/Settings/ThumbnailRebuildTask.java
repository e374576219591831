/*
 * Regenerates the thumbnail for every UPC in the active database on a background thread and
 * reports progress to the settings fragment's progress dialog. The loop sends the total once and
 * then a running count after each item. updateProgress uses the sign to tell the total from the
 * counts. When the task ends, onPostExecute turns off keep-screen-on and dismisses the dialog.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.os.AsyncTask;

import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;

class ThumbnailRebuildTask extends AsyncTask<String, Integer, Void>
{
    final FragmentSettings settings;

    ThumbnailRebuildTask(FragmentSettings f)
    {
        settings = f;
    }

    protected Void processItems(String... vals)
    {
        ArrayList<String> paths = AppContext.getActiveDatabase().getUpcs();
        int total = paths.size();
        int i = 0;
        if (isCancelled()) return null;
        // a negative value carries the total count
        publishProgress(new Integer[] {-total});
        for (String upc : paths)
        {
            // A failure on one item is swallowed, so the remaining items are still rebuilt and the
            // count still advances.
            try
            {
                AppContext.getActiveDatabase().updateThumbnail(upc, true);
            }
            catch (Exception exp) {}

            publishProgress(new Integer[] {++i});
            if (isCancelled()) return null;
        }
        return null;
    }

    protected void dismissProgress(Void result)
    {
        // getView() returns null if the fragment's view is gone, so it is checked before use.
        if (settings.getView() != null) settings.getView().setKeepScreenOn(false);
        if (settings.progressDialog != null)
        {
            settings.progressDialog.dismiss();
        }
    }

    protected void updateProgress(Integer... progress)
    {
        if (settings.progressDialog != null)
        {
            // Example: 250 UPCs first arrive as -250, which sets the maximum to 250 and resets
            // progress to 0; the later values 1 through 250 then fill the bar.
            if (progress[0] < 0)
            {
                settings.progressDialog.setMax(-progress[0]);
                settings.progressDialog.setProgress(0);
            }
            else
            {
                AppContext.logMessage("progress: " + progress[0]);
                settings.progressDialog.setProgress(progress[0]);
            }
        }
    }

    @Override
    protected Void doInBackground(String... params)
    {
        return processItems(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        dismissProgress(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        updateProgress(progress);
    }
}
