/*
 * Click handler that passes a click on its view straight to the fragment's onBackPressed method.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class SyncClickListener implements View.OnClickListener
{
    final FragmentDPOUpdate fragment;

    SyncClickListener(FragmentDPOUpdate aFragment)
    {
        super();
        fragment = aFragment;
    }

    @Override
    public void onClick(View view)
    {
        fragment.onBackPressed();
    }
}
