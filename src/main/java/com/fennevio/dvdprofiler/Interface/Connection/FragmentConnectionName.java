/*
 * A naming step for a connection. It fills the name field from the connection, focuses the field
 * with the keyboard, and offers a dialog once the database is created. The save button's listener
 * and both dialog listeners get this fragment.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentConnectionName extends FragmentConnectionStep {
    private boolean nameLoaded = false;

	final void showCreatedDialog()
    {
        // Local-only databases get the plain open question; every other type is asked to open and
        // update.
        String message =
            AppContext.getString2(R.string.open_this_database_);
        if (!connection.connectionType.equals(ConnectionType.ConnectionTypeLocalOnly))
            message = AppContext.getString2(R.string.open_and_update_this_database_);

        new AlertDialog.Builder(this.getActivity())
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.database_created)
            .setMessage(message)
            .setPositiveButton(R.string.yes, new ConnectionNameDefaultDialogListener(this))
            .setNegativeButton(R.string.no, new ConnectionNameDialogCloseListener(this))
            .show();
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View nameView = inflater.inflate(R.layout.view_conn_edit_name, container, false);
    	
    	Button saveBtn = (Button)nameView.findViewById(R.id.btnSave);
    	saveBtn.setOnClickListener(new ConnectionNameSaveListener(this));
    	
    	return nameView;
    } 
    
    @Override
    public void onStart() {
        // super.onStart must run first, because it resolves connection from the arguments and
        // every line below reads it.
        super.onStart();

        // updateConnectionLabel runs only when the name is empty, and before the name is copied
        // into the field below.
        if (connection.userName.length() == 0)
            connection.updateConnectionLabel();
        
        AppContext.logMessage(connection.getDataDirectory());
        
        EditText txtName = (EditText)getView().findViewById(R.id.txtName);
        // The name is filled once, so a restart keeps the unsaved edit.
        if (!nameLoaded) {
            txtName.setText(connection.userName);
            nameLoaded = true;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Runs on every resume, unlike the one-time fill in onStart, so the name field regains
        // focus after returning.
        AppContext.focusAndShowKeyboard(getActivity(), findEditText(R.id.txtName));
    }
}
