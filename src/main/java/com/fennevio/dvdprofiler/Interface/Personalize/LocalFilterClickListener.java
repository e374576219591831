/*
 * Handles the Local button. It sets the fragment to show only entries that filterList treats as
 * local, marks Local blue and the other two buttons black, then rebuilds the list.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.view.View;
import android.widget.Button;

import com.fennevio.dvdprofiler.R;

class LocalFilterClickListener implements View.OnClickListener {
    final FragmentRetailerList fragment;
    private final Button localButton;
    private final Button onlineButton;
    private final Button bothButton;

    LocalFilterClickListener(FragmentRetailerList fragment, Button localButton, Button onlineButton, Button bothButton) {
        this.fragment = fragment;
        this.localButton = localButton;
        this.onlineButton = onlineButton;
        this.bothButton = bothButton;
    }


    @Override
    public void onClick(View v) {
        fragment.includeLocal = true;
        fragment.includeOnline = false;
        localButton.setBackgroundResource(R.drawable.btn_blue_small);
        onlineButton.setBackgroundResource(R.drawable.btn_black_small);
        bothButton.setBackgroundResource(R.drawable.btn_black_small);
        // filterList reads includeLocal and includeOnline, so both must be set before this call.
        fragment.filterList();
    }
}
