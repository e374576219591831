/*
 * Shows the personalize screen by placing one FragmentPersonalize into the activity's fragment
 * container, handing it the launch intent's upc, add flag, cache file name and title as fragment
 * arguments, so the fragment does all the editing.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fennevio.dvdprofiler.R;

public class ActivityPersonalize extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);

        // When the inflated layout has no fragment container, nothing is attached.
        if (findViewById(R.id.fragment_container) != null){
            // the restored fragment is already in the container
            if (savedInstanceState != null) {
                return;
            }
            FragmentPersonalize fp = new FragmentPersonalize();

            // pass the intent extras on to the fragment
            Bundle args = new Bundle();
            args.putString("upc", getIntent().getStringExtra("upc"));
            // A missing extra reads as false, so the fragment edits an existing record instead of
            // adding one.
            args.putBoolean("add", getIntent().getBooleanExtra("add", false));
            args.putString("cacheFileName", getIntent().getStringExtra("cacheFileName"));
            args.putString("title", getIntent().getStringExtra("title"));

            fp.setArguments(args);

            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fp).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }
}
