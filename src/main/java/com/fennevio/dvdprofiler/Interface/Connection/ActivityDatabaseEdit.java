/*
 * Hosts the database-editing steps in one activity and picks the first step from the EntryID
 * extra. A negative or absent entry starts at FragmentSelectConnType, while an entry of zero or
 * above opens FragmentConnectionTasks for that entry. Both fragments get the entry plus
 * testingOnly and showSavePassword set to true.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

public class ActivityDatabaseEdit extends SherlockFragmentActivity {
	private int entryId = -1;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database_edit);
        
        Intent passedIntent = getIntent();
        entryId = passedIntent.getIntExtra("EntryID", -1);
        AppContext.logMessage("Activity got " + entryId);       
        
        // If the layout has no fragment_container, neither step is shown and the screen stays
        // empty.
        if (findViewById(R.id.fragment_container) != null) {  
        	// An intent without EntryID falls back to -1 and takes this branch; entry 0 goes to
        	// the tasks screen.
        	if (entryId < 0) {
        		FragmentSelectConnType firstFragment = new FragmentSelectConnType();
        		Bundle args = new Bundle();
	            args.putInt("EntryID", entryId);
	            args.putBoolean("testingOnly", true);
	            args.putBoolean("showSavePassword", true);
	            firstFragment.setArguments(args);
	            
	            getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, firstFragment).commit();
        	} else {
        		AppContext.logMessage("new conntasks");
        		FragmentConnectionTasks firstFragment = new FragmentConnectionTasks();
	            Bundle args = new Bundle();
	            args.putInt("EntryID", entryId);
	            args.putBoolean("testingOnly", true);
	            args.putBoolean("showSavePassword", true);
	            firstFragment.setArguments(args);
	            AppContext.logMessage("new conntasks " + entryId);
	            
	            getSupportFragmentManager().beginTransaction()
                	.replace(R.id.fragment_container, firstFragment).commit();
	            AppContext.logMessage("new conntasks done");
        	}
        }
    }
    
    /**
     * Only defers to the superclass; no step is reloaded when the activity restarts.
     */
    @Override
    public void onStart() {
        super.onStart();
    }
}
