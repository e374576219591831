/*
 * An intro step before the DPO sign-in. Continue opens the login activity for this entry, and
 * Cancel is wired to DpoIntroBackListener. On start, a connection with forceSync2 set skips ahead.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentDPOIntro extends FragmentConnectionStep {
	final void onContinue() {
		// Starts the login with testingOnly and showSavePassword both true, for this step's entry.
		ActivityDPOLogin.startLoginWithOptions(getActivity(), true, true, entryId);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	View introView = inflater.inflate(R.layout.view_conn_edit_dpo_intro, container, false);
    	
    	Button continueBtn = (Button)introView.findViewById(R.id.btnContinue);
    	continueBtn.setOnClickListener(new DpoIntroNextListener(this));
    	
    	Button cancelBtn = (Button)introView.findViewById(R.id.btnCancel);
    	cancelBtn.setOnClickListener(new DpoIntroBackListener(this));
    	
    	return introView;
	} 
    
    @Override
    public void onStart() {
        super.onStart();
        
        if (connection.forceSync2)
        {
        	// A connection already stored goes straight to naming. A new one first picks its
        	// storage when any external storage exists, and otherwise also goes to naming.
        	if (AppContext.getInstance2().collectionStore.connections.indexOf(connection) >= 0) {
        		addFragmentWithEntry(new FragmentConnectionName());
        	} else {
        		if (AppContext.isExternalStorageMounted() || AppContext.hasExternalSdCard()) {
        			addFragmentWithEntry(new FragmentConnectionLocalStorage());
        		} else {
        			addFragmentWithEntry(new FragmentConnectionName());	
        		}
        	}
        }
    }
}
