/*
 * Runs in the background to prune the three online cache directories and record when the pruning
 * last ran. Images and profiles are deleted past an age argument of 8, and thumbnails past 40.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.os.AsyncTask;

import com.fennevio.dvdprofiler.util.AppContext;

class CacheWarmupTask extends AsyncTask<String, Void, Void> {

    final ActivityAddToCollection activity;
    
    CacheWarmupTask(final ActivityAddToCollection activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... params) {
        AppContext.deleteOlderThan(AppContext.getOnlineImagesDir(), 8);
        AppContext.deleteOlderThan(AppContext.getOnlineProfilesDir(), 8);
        AppContext.deleteOlderThan(AppContext.getOnlineThumbnailsDir(), 40);
        // Stores the current time in milliseconds under LastRanCacheClean once all three
        // directories have been pruned.
        AppContext.setPrefLong("LastRanCacheClean", new java.util.Date().getTime());
        
        return null;
    }
}
