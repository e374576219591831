/*
 * Lists the countries of origin and reports the id of the tapped one to selectionListener, then
 * pops itself off the back stack. onActivityCreated sets an empty adapter and a default
 * selectedCoo. onStart applies the selectedCOO argument and refills the adapter from the loaded
 * countries every time it runs, so arguments must be set before this fragment starts.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennevio.dvdprofiler.Model.sync.CountryOfOrigin;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootListFragment;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;

public class FragmentSelectCOO extends RootListFragment {

    /**
     * The preselected id starts from the DefaultLocality preference and is replaced by the
     * selectedCOO argument when that key is present.
     */
    public int selectedCoo;
    public ItemSelectionListener selectionListener = null;
    
    @Override
    public View onCreateView(LayoutInflater p1, ViewGroup p2, Bundle p3) {        
        ListView list = (ListView) p1.inflate(R.layout.view_list_standard, p2, false);
        getActivity().setTitle(R.string.app_name);
        
        return list;
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        CountryOfOrigin loc = (CountryOfOrigin)((CooAdapter)getListAdapter()).getItem(position);            
                
        // With no listener set, the tap only closes the list.
        if (selectionListener != null) {
            selectionListener.onItemSelected(loc.id);
        }
        getFragmentManager().popBackStack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        selectedCoo = AppContext.getPrefInt("DefaultLocality", -1);
        CooAdapter adapter = new CooAdapter(this, getActivity());
        setListAdapter(adapter);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        CooAdapter adapter;
        
        adapter = (CooAdapter)getListAdapter();
        // Without this clear, every restart would append a second copy of every entry.
        adapter.clear();
        
        Bundle args = getArguments();
        // getArguments must not return null here, since containsKey is called on the result.
        if (args.containsKey("selectedCOO")) {
            selectedCoo = args.getInt("selectedCOO");            
        }                
        
        // The list is loaded into the emptied adapter each time onStart runs.
        AppContext.getInstance2().loadCoos();
        for (CountryOfOrigin cItem : (ArrayList<CountryOfOrigin>) AppContext.getInstance2().coosData.entries) {                       
            adapter.add(cItem);
        }    
    }
}
