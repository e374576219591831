/*
 * Base class for the connection setup steps. Each step resolves its connection from the EntryID
 * argument in onStart and passes the same EntryID on to the next step. Steps move forward by
 * back-stacked fragment replacements, so goBack returns to the previous step.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.sync.CollectionSync;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentConnectionStep extends RootFragment
{
	protected CollectionSync connection = null;
	protected int entryId = -1;
	
	protected void addFragmentWithEntry(android.support.v4.app.Fragment fragment) {
		Bundle args = new Bundle();
		args.putInt("EntryID", entryId);
        fragment.setArguments(args);
        replaceFragment(fragment);
	}
	
	protected void openUrl(String url) {
    	startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }
    
	protected void goBack() {
		getFragmentManager().popBackStack();
	}
	
    protected void replaceFragment(android.support.v4.app.Fragment fragment) {
    	int containerId = 0;
    	// When fragment_container holds no fragment, the step goes into article_fragment;
    	// otherwise it replaces the current step in fragment_container.
    	if (getFragmentManager().findFragmentById(R.id.fragment_container) == null) {
    		containerId = R.id.article_fragment;
    	} else {
    		containerId = R.id.fragment_container;
    	}
    	
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        
        // Replace whatever is in the container view with this fragment,
        // and add the transaction to the back stack
        transaction.replace(containerId, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Putting the step on the back stack is what lets popBackStack in goBack restore the
        // previous step.
        transaction.addToBackStack((String)null);

        // Commit the transaction
        transaction.commit();
    }
   
    @Override
    public void onStart() {
    	super.onStart();
    	AppContext.logMessage("Starting fragment");
        Bundle args = getArguments();
        
        if (args != null) {
        	// Bundle.getInt returns 0 for a missing key, so arguments without EntryID select entry
        	// 0.
        	entryId = args.getInt("EntryID"); 
        	AppContext.logMessage("Fragment got " + entryId);
            // EntryID 2 reads the third stored connection, and -1 uses AppContext's current
            // connection. With no arguments at all, connection keeps its earlier value.
            if (entryId > -1)
            {
            	connection = (CollectionSync)AppContext.getInstance2().collectionStore.connections.get(entryId);
            }
            else 
            {
                connection = AppContext.getInstance2().getConnection();
            }  
        }
	}
}
