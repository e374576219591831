/*
 * Save button handler for the connection name screen: stores the typed name on the fragment's
 * connection, registers the connection if it is new, then activates it during initial setup or
 * shows the created dialog.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;
import android.widget.EditText;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

class ConnectionNameSaveListener implements View.OnClickListener {
	ConnectionNameSaveListener(FragmentConnectionName fragment){
		this.fragment = fragment;
	}
	
	final FragmentConnectionName fragment;
	
	public void onClick(View v) {
				
		// Trimmed, so a name of only spaces counts as empty and is rejected with a toast.
		String name = ((EditText) fragment.getView().findViewById(R.id.txtName)).getText().toString().trim();
		
		if (name.length() == 0)
			AppContext.showToastRes(fragment.getActivity(), R.string.name_required);
		else {
			fragment.connection.userName = name;
			
			// Cache clearing and directory creation run only for a connection not yet in the
			// store, so renaming an existing one keeps its data.
			if (!AppContext.getInstance2().collectionStore.connections.contains(fragment.connection)){
				fragment.connection.clearCache();
				fragment.connection.ensureDirectories();
				AppContext.getInstance2().collectionStore.addConnection(fragment.connection);
			}
			
			if (AppContext.getInstance2().initialSetup){
				AppContext.getInstance2().collectionStore.selectConnection(fragment.connection);
				AppContext.getInstance2().enabledAtStart = true;
				AppContext.resetCollection();
				AppContext.getInstance2().databaseSwitched = true;
				fragment.getActivity().finish();
			} else
				fragment.showCreatedDialog();
		}
	}
}
