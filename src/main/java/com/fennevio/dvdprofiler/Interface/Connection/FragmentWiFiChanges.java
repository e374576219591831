/*
 * Builds a read-only list of changes waiting for a WiFi sync, taken from the active database and
 * its changes directory. Rows come in three groups: global settings changes, edited users, then
 * one row per profile change file. Each group opens with a header row made by the one-text
 * WiFiChangeItem constructor, and entries use the two-text form. The list is built once in
 * onActivityCreated and is not refreshed later.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.DVD.DVDUser;
import com.fennevio.dvdprofiler.Model.sync.ChangeLog;
import com.fennevio.dvdprofiler.Model.sync.CollectionChange;
import com.fennevio.dvdprofiler.VisualComponents.RootListFragment;
import com.fennevio.dvdprofiler.util.AppContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FragmentWiFiChanges extends RootListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_list_standard, container, false);
        getActivity().setTitle(R.string.pending_changes);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WiFiChangesAdapter adapter = new WiFiChangesAdapter(this, getActivity());
        //Load changes
        //Global changes
        if(AppContext.getActiveDatabase().getSettings().hasPending()){
            adapter.add(new WiFiChangeItem(this,AppContext.getString2(R.string.global_changes)));
            // Each pending settings change becomes one row: its type label over its detail text.
            for(CollectionChange c:(ArrayList<CollectionChange>) AppContext.getActiveDatabase().getSettings().changes){
                adapter.add(new WiFiChangeItem(this,c.getTypeLabel(),c.getDetailText()));
            }
        }
        //Edited users
        if(AppContext.getActiveDatabase().getDvdProfile().hasPendingChanges()){
            adapter.add(new WiFiChangeItem(this,AppContext.getString2(R.string.user_changes)));
            for(DVDUser u:(ArrayList<DVDUser>) AppContext.getActiveDatabase().getDvdProfile().users){
                // Only edited users are listed.
                if(u.isEdited){
                    adapter.add(new WiFiChangeItem(this,AppContext.getString2(R.string.edited_user),u.getDisplayName()));
                }
            }
        }
        //Edited profiles
        adapter.add(new WiFiChangeItem(this,AppContext.getString2(R.string.profile_changes)));

        File collectionDirectory = new File(AppContext.getActiveDatabase().getChangesDir());
        // listFiles returns null when the directory is missing or unreadable, which is treated
        // as having no change files.
        File[] dvds = collectionDirectory.listFiles();
        if (dvds == null) dvds = new File[0];
        for (File dvd : dvds){
            ChangeLog chg = new ChangeLog();
            // The profile id is the file name without ".chg"; for example "123.chg" gives "123",
            // which getTitle turns into the row caption.
            String dvdId = dvd.getName().replace(".chg","");
            try {
                chg.load(dvd.toString());
                adapter.add(new WiFiChangeItem(this,AppContext.getActiveDatabase().getTitle(dvdId),chg.describeAll()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setListAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
