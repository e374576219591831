/*
 * Sliding-menu host activity with the same event registry as RootFragmentActivity. Fragments
 * register under an id, dispatchEvent calls onEvent on each fragment listed for that id, and
 * unregisterFragment removes a fragment from every list.
 */
package com.fennevio.dvdprofiler.VisualComponents;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RootSlidingFragmentActivity extends SlidingFragmentActivity {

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
        // Duplicate registrations under one id are ignored.
        if (!list.contains(fragment))
            list.add(fragment);
    }

    public void dispatchEvent(int id, String message) {
        // An id with no registrations gets an empty list and no calls.
        ArrayList dispatchList = getFragmentList(id);
        for (Iterator i = dispatchList.iterator(); i.hasNext();) {
            RootFragment f = (RootFragment) i.next();
            f.onEvent(id, message);
        }
    }

    public void unregisterFragment(RootFragment fragment) {
        // The fragment is removed from every id's list. Empty lists remain in the map.
        for (Iterator i = fragmentsById.keySet().iterator(); i.hasNext();) {
            Integer id = (Integer) i.next();
            ArrayList fragmentList = (ArrayList) fragmentsById.get(id);
            if (fragmentList.contains(fragment))
                fragmentList.remove(fragment);
        }
    }
}
