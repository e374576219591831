package com.fennevio.dvdprofiler.Interface.Filters;

import android.os.Bundle;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragmentActivity;

public class ActivityFilters extends RootFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_single_fragment);
		
		// The container is checked before use; without it no filter list is added. A recreated
		// activity already holds its restored list.
		if (savedInstanceState == null && findViewById(R.id.fragment_container) != null) {
			FragmentFilterList filterList = new FragmentFilterList();
			Bundle args = new Bundle();
			// The file name is passed through unchanged; a missing extra puts null into the
			// arguments.
			args.putString("fileName", getIntent().getStringExtra("fileName"));
			filterList.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, filterList).commit();
		}
	}
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
}
