/*
 * Runs an update of the active database and chooses the screen by its connection type. Local-only
 * and Wi-Fi types get their update fragment at once in onCreate. The DPO type needs a login first:
 * onCreate clears forceSync2 and sets pendingLogin, and each onStart then shows the update screen,
 * starts the login or finishes, depending on those two flags.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.util.AppContext;

public class ActivityUpdateDatabase extends SherlockFragmentActivity
{
	private boolean pendingLogin = false;
	
	/**
	 * Every fragment placed here gets the active collection's index as EntryID and replaces
	 * whatever the container holds.
	 */
	private void showFragment(android.support.v4.app.Fragment fragment) {
	    if (findViewById(R.id.fragment_container) != null) {         
            Bundle args = new Bundle();
            args.putInt("EntryID", AppContext.indexOfActiveCollection());

            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment).commit();
        } 
	}
	
	private void showUpdateFragment() {
        FragmentDPOUpdate updateFrag = new FragmentDPOUpdate();
        
        // onStart runs again after every stop: the update screen already shown stays the only one
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null)
            getSupportFragmentManager().beginTransaction()
            	.add(R.id.fragment_container, updateFrag).commit();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_database);
        
        switch (AppContext.getActiveDatabase().connectionType) {
        case ConnectionTypeLocalOnly:
        	showFragment(new FragmentLocalUpdate());
        	break;
        case ConnectionTypeLocalDPO:
        	// update will be shown when the user is logged in
        	AppContext.getActiveDatabase().forceSync2 = false;
        	// Because forceSync2 was just cleared, the first onStart takes the login branch below
        	// instead of the update branch.
        	pendingLogin = true;
        	break;
        case ConnectionTypeLocalWiFi:
        	showFragment(new FragmentWifiUpdate());
        	break;
        // Other types place no fragment, and onStart acts only for DPO, so the screen stays empty.
        default:
        	break;
        }
        getSupportActionBar().setTitle(R.string.update_database);
    }

    @Override
    public void onBackPressed() {
        // During an update Back asks first, as each update screen's own Cancel button does.
        android.support.v4.app.Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // FragmentDPOUpdate always receives Back itself, busy or not, and the activity's default
        // Back handling is not called for it.
        if (shown instanceof FragmentWifiUpdate && ((FragmentWifiUpdate) shown).updating)
            ((FragmentWifiUpdate) shown).showCancelUpdateDialog();
        else if (shown instanceof FragmentLocalUpdate && ((FragmentLocalUpdate) shown).updating)
            ((FragmentLocalUpdate) shown).confirmCancel();
        else if (shown instanceof FragmentDPOUpdate)
            ((FragmentDPOUpdate) shown).onBackPressed();
        else
            super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        
        // auto update after login
        if (AppContext.getActiveDatabase().connectionType.equals(ConnectionType.ConnectionTypeLocalDPO)) {
        	// For DPO, the first start has forceSync2 false and pendingLogin true, so the login
        	// opens. On the next start pendingLogin is false, so the activity finishes unless
        	// forceSync2 has been set in the meantime.
        	if (AppContext.getActiveDatabase().forceSync2) {
        		showUpdateFragment();
        	} else if (pendingLogin) {
        		pendingLogin = false;
        		ActivityDPOLogin.startLoginWithOptions(this, false, true, AppContext.indexOfActiveCollection());
        	} else {
        		finish();
        	}
        }
    }
}
