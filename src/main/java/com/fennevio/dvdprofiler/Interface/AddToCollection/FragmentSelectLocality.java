/*
 * Lists the localities and passes the localityId of the tapped one to localityListener, then pops
 * itself off the back stack. onActivityCreated sets an empty adapter and a default selection.
 * onStart applies the arguments and refills the list each time it runs, adding an any-locality row
 * with id -1 first when showAnyLocality is set. Arguments must be set before this fragment starts.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.fennevio.dvdprofiler.Model.sync.Locality;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;

public class FragmentSelectLocality extends SherlockListFragment {

    /**
     * Starts from the DefaultLocality preference and is replaced by the selectedLocality argument
     * when that key is present.
     */
    public int selectedLocality;
    /**
     * The true default never survives onStart, where a missing showAnyLocality argument gives
     * false.
     */
    public boolean showAnyLocality = true;
    public LocalitySelectListener localityListener = null;
    
    @Override
	public View onCreateView(LayoutInflater p1, ViewGroup p2, Bundle p3) {        
        ListView list = (ListView) p1.inflate(R.layout.view_list_standard, p2, false);
        getActivity().setTitle(R.string.app_name);
        
        return list;
    }
    
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
        Locality loc = (Locality)((LocalityAdapter)getListAdapter()).getItem(position);            
                
        if (localityListener != null) {
            // Receives -1 when the any-locality row is picked.
            localityListener.onLocalityPicked(loc.localityId);
        }
        getFragmentManager().popBackStack();
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        selectedLocality = AppContext.getPrefInt("DefaultLocality", -1);
        LocalityAdapter adapter = new LocalityAdapter(this, getActivity());
        setListAdapter(adapter);        
    }
    
	@Override
    public void onStart() {
        super.onStart();
        
        LocalityAdapter adapter;
        
        adapter = (LocalityAdapter)getListAdapter();
        // Clearing avoids duplicate rows on a restart and lets the any-locality row go back in
        // first.
        adapter.clear();
        
        Bundle args = getArguments();
        if (args.containsKey("selectedLocality")) {
            selectedLocality = args.getInt("selectedLocality");            
        }                
        showAnyLocality = args.getBoolean("showAnyLocality", false);
        
        if (showAnyLocality) {
            Locality anyLoc = new Locality();
            anyLoc.description = AppContext.getString2(R.string.any_locality);
            // -1 is also the DefaultLocality fallback that buildSearchUrl sends as LocalityID.
            anyLoc.localityId = -1;
            adapter.add(anyLoc);
        } 
        
        AppContext.getInstance2().loadLocalities();
        for (Locality locItem : (ArrayList<Locality>) AppContext.getInstance2().searchSettings.localities) {                       
            adapter.add(locItem);
        }    
    }
}
