/*
 * Opens the sign-in screen as its own activity and hosts FragmentDPOLogin in it. The static
 * launchers pack four settings into the intent extras: entry index, testingOnly, showSavePassword
 * and forStartup. onCreate reads them back into fields and copies the same values, under the same
 * keys, into the fragment's arguments. The fragment is placed only when the layout has a
 * fragment_container.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

public class ActivityDPOLogin extends SherlockFragmentActivity
{
	private int entryId = -1;
	private boolean testingOnly = false;
	private boolean showSavePassword = false;
	private boolean forStartup = false;
	
	/**
	 * Always sets testingOnly true and showSavePassword false, and targets the active collection's
	 * index; only the startup flag comes from the caller.
	 */
	public static void startLogin(Context context, boolean forStartup) {
		launch(context, true, false, AppContext.indexOfActiveCollection(), forStartup);
	}
	
	/**
	 * Never a startup login; the caller supplies every other setting.
	 */
	public static void startLoginWithOptions(Context context, boolean testingOnly, boolean showSavePassword, int entryId) {
		launch(context, testingOnly, showSavePassword, entryId, false);
	}
	
	private static void launch(Context context, boolean testingOnly, boolean showSavePassword, int entryId, boolean forStartup) {
		Intent intent;
		
		intent = new Intent(context, ActivityDPOLogin.class);
		intent.putExtra("EntryID", entryId);
		intent.putExtra("testingOnly", testingOnly);
		intent.putExtra("showSavePassword", showSavePassword);
		intent.putExtra("forStartup", forStartup);
		
		context.startActivity(intent);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dpo_login);
        
        getSupportActionBar().setTitle(R.string.sign_in_to_fennevio);
        
        Intent passedIntent = getIntent();
        // The defaults match the fields' initial values, so an intent without extras yields entry
        // -1 and all flags false.
        entryId = passedIntent.getIntExtra("EntryID", -1);
        AppContext.logMessage("Activity got " + entryId);
        testingOnly = passedIntent.getBooleanExtra("testingOnly", false);
        showSavePassword = passedIntent.getBooleanExtra("showSavePassword", false);
        forStartup = passedIntent.getBooleanExtra("forStartup", false);
        
        if (findViewById(R.id.fragment_container) != null) {         
            FragmentDPOLogin firstFragment = new FragmentDPOLogin();

            Bundle args = new Bundle();
            args.putInt("EntryID", entryId);
            args.putBoolean("testingOnly", testingOnly);
            args.putBoolean("showSavePassword", showSavePassword);
            args.putBoolean("forStartup", forStartup);

            firstFragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, firstFragment).commit();
        }        
    }
}
