package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragmentActivity;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.Date;

/**
 * Activity hosting the add to collection screens
 */
public class ActivityAddToCollection extends RootFragmentActivity {
	/**
	 * Handle activity being created by Android
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        final Intent theIntent = this.getIntent();
        
        // If the activity is being created fresh...
        if (savedInstanceState == null)
        {
        	// Load the select method menu
            FragmentAddSelectMethod add = new FragmentAddSelectMethod();
            Bundle args = new Bundle();
            args.putBoolean("isFront", true);
            add.setArguments(args);
            AppContext.showFragment(this, add);
            
            // See if the activity was launched with a UPC specified
            String upc = theIntent.getStringExtra("upc");
            // The UPC form is put in place of the method menu, so the menu stays beneath it and
            // going back returns to it.
            if (!TextUtils.isEmpty(upc))
            {
            	// Display the add by UPC form
            	FragmentAddByUPC byUpc = new FragmentAddByUPC();
            	Bundle ftArgs = new Bundle();
            	ftArgs.putString("upc", upc);
            	byUpc.setArguments(ftArgs);
            	AppContext.replaceFragment(add, byUpc);
            }
        }
	}
	
	/**
	 * Clean the cache on start, if necessary
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Check if the last run was at least 1 day ago
		Date lastRan = new Date(AppContext.getPrefLong("LastRanCacheClean", 0L));
		Date today = new Date();
		// The task runs at most about once per day, counted by AppContext.daysBetween.
		if (AppContext.daysBetween(lastRan, today) >= 1) new CacheWarmupTask(this).execute("");		
	}
}
