/*
 * Shows FragmentProfileView for an entry that is being added, filling the single-fragment layout
 * and passing on the intent's UPC and cache file name as arguments.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.content.Intent;
import android.os.Bundle;

import com.fennevio.dvdprofiler.Interface.ProfileView.FragmentProfileView;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragmentActivity;

/**
 * Activity displaying the profile view of an entry being added
 */
public class ActivityAddProfileView extends RootFragmentActivity {
	/**
	 * Override parent onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        
        final Intent intent = this.getIntent();
        
        // There is no savedInstanceState check here, so the fragment is rebuilt on every creation;
        // replace is used so a restored fragment is swapped out rather than stacked under a new
        // one.
        if (findViewById(R.id.fragment_container) != null)
        {
        	// Add the profile view
        	FragmentProfileView profile = new FragmentProfileView();
        	Bundle args = new Bundle();
        	// The intent extra is "upc" but the fragment argument key is "UPC"; the two must stay
        	// as written.
        	args.putString("UPC", intent.getStringExtra("upc"));
        	// Names the cached profile file the view loads from.
        	args.putString("cacheFileName", intent.getStringExtra("cacheFileName"));
        	profile.setArguments(args);
        	
        	getSupportFragmentManager().beginTransaction()
        		   .replace(R.id.fragment_container, profile)
        		   .commit();
        }			
	}
}
