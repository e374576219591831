package com.fennevio.dvdprofiler;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.dvdprofiler.util.AppContext;

/**
 * Puts a profile's front thumbnail into a list row or grid cell. When no thumbnail can be had,
 * the placeholder stays and the title is shown over it instead.
 */
class CoverLoader {
    final FragmentCollectionList fragment;

    CoverLoader(FragmentCollectionList collectionList) {
        this.fragment = collectionList;
    }

    /**
     * A null cover leaves coverView as it is. The caller must have set the placeholder first, or a
     * recycled cell keeps an earlier cover.
     */
    void loadCover(String upc, ImageView coverView, TextView titleView) {
        // true, true: the front thumbnail, rebuilt from the full cover when it is missing.
        Bitmap cover = AppContext.getActiveDatabase().getBitmap(upc, true, true);
        if (cover != null) {
            coverView.setImageBitmap(cover);
            titleView.setVisibility(View.GONE);
        } else {
            // Each miss loads the full profile just to get its title.
            titleView.setText(AppContext.getActiveDatabase().loadDvd(upc).formatTitle());
            titleView.setVisibility(View.VISIBLE);
        }
    }
}
