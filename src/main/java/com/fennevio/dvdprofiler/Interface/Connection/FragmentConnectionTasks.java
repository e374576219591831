/*
 * A task screen for one stored connection that shows its name and source and wires five buttons to
 * listeners that get this fragment. openConnection moves on by connection type, either to the DPO
 * login activity or to the Wi-Fi settings step. confirmDelete guards and confirms a delete, and
 * deleteDatabase starts a background task for the entry and shows a progress dialog.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentConnectionTasks extends FragmentConnectionStep
{
	/**
	 * Holds the dialog shown by deleteDatabase; it stays null until a delete starts.
	 */
	ProgressDialog progressDialog = null;
	
	final void confirmDelete()
    {
        // Compared by reference, so only the very object open as the active database is refused.
        if (AppContext.getActiveDatabase() == connection) {
            AppContext.showToastRes(getActivity(),
                R.string.the_currently_opened_database_cannot_be_deleted_);
        } else {
            new AlertDialog.Builder(this.getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.delete_database)
                .setMessage(R.string.delete_the_selected_database_and_all_related_files_)
                .setPositiveButton(R.string.delete, new ConnectionTasksCancelDialogListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
        }
    }
	
	final void deleteDatabase() {
		new ConnectionLoadTask(this)
			.execute(new Integer[] { entryId });	
		// The dialog is indeterminate and cannot be cancelled, so the user waits while the task
		// started above runs.
		progressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.deleting), getResources().getString(R.string.deleting_takes_time), true, false);
	}
	
	final void openConnection()
    {
        // An unset type is changed to Wi-Fi and the collection is reset before the switch, so such
        // a connection then goes to the Wi-Fi settings step.
        if (connection.connectionType == ConnectionType.ConnectionTypeUnset) {
        	AppContext.logMessage("Fixin all your stuff");
            connection.connectionType = ConnectionType.ConnectionTypeLocalWiFi;
            AppContext.resetCollection();
        }
        // Only DPO and Wi-Fi have cases, so for a local-only connection nothing opens.
        switch (connection.connectionType) {
        case ConnectionTypeLocalDPO:
        	ActivityDPOLogin.startLoginWithOptions(getActivity(), true, true, entryId);
        	break;
        case ConnectionTypeLocalWiFi:
        	addFragmentWithEntry(new FragmentWiFiSettings());
        	break;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	View connectionTaskView = inflater.inflate(R.layout.view_conn_tasks, container, false);
    	
    	Button changeSettingsBtn = (Button)connectionTaskView.findViewById(R.id.btnChangeSettings);
    	changeSettingsBtn.setOnClickListener(new ConnectionTasksRefreshListener(this));
    	
    	Button renameBtn = (Button)connectionTaskView.findViewById(R.id.btnRename);
    	renameBtn.setOnClickListener(new ConnectionTasksAddListener(this));
    	
    	Button deleteBtn = (Button)connectionTaskView.findViewById(R.id.btnDelete);
    	deleteBtn.setOnClickListener(new ConnectionTasksSyncListener(this));
    	
    	Button changeTypeBtn = (Button)connectionTaskView.findViewById(R.id.btnChangeType);
    	changeTypeBtn.setOnClickListener(new ConnectionTasksSelectTypeListener(this));
    	
    	Button openBtn = (Button)connectionTaskView.findViewById(R.id.btnOpen);
    	openBtn.setOnClickListener(new ConnectionTasksEnableListener(this));

    	return connectionTaskView;
    } 
    
    @Override
    public void onStart() {
    	// Must run first so that connection is set from EntryID before its name and source are
    	// shown.
    	super.onStart();
    	
    	TextView tvConnName = (TextView)getView().findViewById(R.id.tvEntryName);
    	TextView tvConnDetails = (TextView)getView().findViewById(R.id.tvEntryDetails);
    	Button btnChangeSettings = (Button)getView().findViewById(R.id.btnChangeSettings);
    	
        tvConnName.setText(connection.userName);
        tvConnDetails.setText(connection.getSourceLabel());
        
        // The button is only ever hidden here, so a local-only connection shows no change-settings
        // option.
        if (connection.connectionType == ConnectionType.ConnectionTypeLocalOnly)
        {
            btnChangeSettings.setVisibility(View.GONE);
        }
    }
}
