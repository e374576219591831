/*
 * Forwards a box-set button click to the fragment's onBoxSetClick, passing the DVDProfile that
 * CollectionListAdapter stored in the button's tag when binding that row.
 */
package com.fennevio.dvdprofiler;

import android.view.View;

import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;

class BoxSetClickListener implements View.OnClickListener {
    final CollectionListAdapter adapter;

    BoxSetClickListener(CollectionListAdapter collectionListAdapter) {
        this.adapter = collectionListAdapter;
    }

    @Override
    public void onClick(View view) {
        DVDProfile profile = (DVDProfile) view.getTag();
        this.adapter.fragment.onBoxSetClick(profile);
    }
}
