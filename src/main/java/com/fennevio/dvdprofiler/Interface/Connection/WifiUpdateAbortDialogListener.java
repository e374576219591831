/*
 * Dialog button handler that abandons a running update: clears the fragment's updating flag, hides
 * the working spinner, calls markBusy then stopSyncing on the active database, and finishes the
 * activity.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;
import android.view.View;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

class WifiUpdateAbortDialogListener implements DialogInterface.OnClickListener {
	WifiUpdateAbortDialogListener(FragmentWifiUpdate fragment){
		this.fragment = fragment;
	}
	
	final FragmentWifiUpdate fragment;
	
	public void onClick(DialogInterface diagLog, int which) {
		
		fragment.updating = false;
		fragment.findProgressBar(R.id.pbWorking).setVisibility(View.GONE);
		
		AppContext.getActiveDatabase().markBusy();
		AppContext.getActiveDatabase().stopSyncing();
		
		fragment.getActivity().finish();
	}
}
