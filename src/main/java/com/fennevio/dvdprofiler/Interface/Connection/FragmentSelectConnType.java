/*
 * Screen for choosing how to connect to a collection. Each of the four buttons gets a listener
 * that holds this fragment and calls back one of its public methods. Those methods either push the
 * next step with a back-stack entry, so Back returns here, or open the help page on database
 * types.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fennevio.dvdprofiler.R;

public class FragmentSelectConnType extends FragmentConnectionStep {

    public void openDpoIntro() {
        addFragmentWithEntry(new FragmentDPOIntro());
    }

    public void openWiFiIntro() {
        addFragmentWithEntry(new FragmentWiFiIntro());
    }

    public void openDbTypesHelp() {
        // Goes through the inherited openUrl rather than a new fragment, so the app stays on this
        // step.
        openUrl("http://www.collectionapp.example/iPhone/DBTypes.aspx");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_conn_edit_sel_type, container, false);
        Button openButton = (Button)view.findViewById(R.id.btnHelpMeChoose);
        openButton.setOnClickListener(new SelectConnTypeOpenListener(this));
        Button wifiButton = (Button)view.findViewById(R.id.btnWiFi);
        wifiButton.setOnClickListener(new SelectWiFiConnTypeListener(this));
        Button dpoButton = (Button)view.findViewById(R.id.btnDPO);
        dpoButton.setOnClickListener(new SelectDpoConnTypeListener(this));
        Button localButton = (Button)view.findViewById(R.id.btnLocal);
        // The Local button has its own listener; openConnectionName below pushes the naming step
        // directly.
        localButton.setOnClickListener(new SelectConnTypeListener(this));
        return view;
    }


    public void openConnectionName() {
        addFragmentWithEntry(new FragmentConnectionName());
    }

}
