/*
 * Hosts the custom-entry form in the single-fragment layout and passes the launching intent's
 * "upc" and "title" extras to it as fragment arguments.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.content.Intent;
import android.os.Bundle;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragmentActivity;

public class ActivityAddCustomEntry extends RootFragmentActivity {
	/**
	 * Override parent onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        
        final Intent intent = this.getIntent();
        
        // Creation happens only on a fresh start, because after recreation the fragment manager
        // restores the earlier fragment and a second add would stack a duplicate; the container
        // check skips layouts without that view.
        if (savedInstanceState == null && findViewById(R.id.fragment_container) != null)
        {
        	FragmentAddCustomEntry entry = new FragmentAddCustomEntry();
        	Bundle args = new Bundle();
        	// FragmentAddCustomEntry.onStart reads these keys to prefill its fields.
        	args.putString("upc", intent.getStringExtra("upc"));
        	args.putString("title", intent.getStringExtra("title"));
        	entry.setArguments(args);
        	
        	getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, entry).commit();
        }		
	}
}
