/*
 * Host activity that routes integer-keyed events to RootFragment instances. Fragments register
 * under an id, dispatchEvent calls onEvent on every fragment listed under that id in registration
 * order, and unregisterFragment removes a fragment from all lists.
 */
package com.fennevio.dvdprofiler.VisualComponents;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RootFragmentActivity extends SherlockFragmentActivity {
    /**
     * Raw map from each Integer id to an ArrayList of RootFragment.
     */
    public HashMap fragmentsById = new HashMap();

    /**
     * Creates and stores an empty list the first time an id is seen, so callers never get null.
     */
    private ArrayList getFragmentList(int id) {
        ArrayList list = (ArrayList) fragmentsById.get(id);
        if (list == null) {
            list = new ArrayList();
            fragmentsById.put(id, list);
        }
        return list;
    }
    public void registerFragment(int id, RootFragment fragment) {
        ArrayList list = getFragmentList(id);
        // Registering the same fragment twice under one id adds it once.
        if (!list.contains(fragment))
            list.add(fragment);
    }

    public void dispatchEvent(int id, String message) {
        // Dispatching to an id with no registrations leaves an empty list stored under it.
        ArrayList dispatchList = getFragmentList(id);
        for (Iterator i = dispatchList.iterator(); i.hasNext();) {
            RootFragment f = (RootFragment) i.next();
            f.onEvent(id, message);
        }
    }

    public void unregisterFragment(RootFragment fragment) {
        // Every id is scanned because a fragment may be registered under several ids. Emptied
        // lists stay in the map.
        for (Iterator i = fragmentsById.keySet().iterator(); i.hasNext();) {
            Integer id = (Integer) i.next();
            ArrayList fragmentList = (ArrayList) fragmentsById.get(id);
            if (fragmentList.contains(fragment))
                fragmentList.remove(fragment);
        }
    }
}
