/*
 * Hosts a FragmentUserList in a single-fragment layout and passes the displayType and upc extras
 * from the launching intent on as fragment arguments.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.os.Bundle;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragmentActivity;

public class ActivityUserList extends RootFragmentActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
    	
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the earlier fragment along with its state.
        if (savedInstanceState == null)
        {
            // If the layout has no container, no fragment is added.
            if (findViewById(R.id.fragment_container) != null)
            {
                FragmentUserList list = new FragmentUserList();
                Bundle args = new Bundle();
                // Without the extra, the list opens in Edit mode.
                args.putInt("displayType", getIntent().getIntExtra("displayType", DisplayType.Edit.ordinal()));
                args.putString("upc", getIntent().getStringExtra("upc"));
                list.setArguments(args);

                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, list).commit();
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }
}
