/*
 * Edits the host, port and password of a WiFi connection and, for a new connection, tests them by
 * signing in. onStart fills the fields once from connection and reads updateMode from the
 * "doUpdate" argument. saveSettings checks the fields, writes them back, and then takes one of two
 * paths. In update mode it resets the collection and pops back. Otherwise it starts initSignIn
 * with this fragment as the CollectionListener and shows a progress dialog. Each of the three
 * callbacks closes that dialog: success opens a confirmation, and a failure shows a toast.
 * proceedAfterConnect picks the next step once the connection is known.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.constants.SignInResult;
import com.fennevio.dvdprofiler.Model.constants.SyncCommand;
import com.fennevio.dvdprofiler.Model.constants.SyncServerResult;
import com.fennevio.dvdprofiler.Model.observers.CollectionListener;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentWiFiSettings extends FragmentConnectionStep implements CollectionListener {
    /**
     * Re-read from the arguments on every onStart; true means saving skips the sign-in test.
     */
    private boolean updateMode = false;
    /**
     * Stays null until saveSettings starts a sign-in, which is why each callback checks it before
     * dismissing.
     */
    private ProgressDialog progressDialog = null;
    private boolean fieldsLoaded = false;

    /**
     * An empty server or port, or a port that fails to parse, shows host_required and leaves
     * connection untouched. For example "80a" throws NumberFormatException.
     */
    final void saveSettings() {
        EditText serverText = (EditText)getView().findViewById(R.id.txtServer);
        EditText portText = (EditText)getView().findViewById(R.id.txtPort);
        EditText passText = (EditText)getView().findViewById(R.id.txtPass);
        if(serverText.getText().length()==0 || portText.getText().length()==0){
            AppContext.showToastRes(getActivity(), R.string.host_required);
            return;
        }
        int port;
        try {
            port = Integer.parseInt(portText.getText().toString());
        } catch (NumberFormatException e) {
            AppContext.showToastRes(getActivity(), R.string.host_required);
            return;
        }
        // The server text is stored in lastSyncHash and the password text in serverName; onStart
        // reads the same fields back, so the two must stay matched.
        connection.lastSyncHash = serverText.getText().toString();
        // The port was parsed above; a non-numeric port shows a message and nothing is saved.
        connection.serverPort = port;
        connection.serverName =passText.getText().toString();
        if(updateMode){
            AppContext.resetCollection();
            getFragmentManager().popBackStack();
        } else {
            // The listener is registered before the dialog is shown. The dialog spins without a
            // set end and can be cancelled, which goes to WiFiSettingsCancelDialogListener.
            connection.initSignIn(this);
            progressDialog  = ProgressDialog.show(getActivity(), getResources().getString(R.string.connecting),
                    getResources().getString(R.string.checking_settings), true,
                    true,new WiFiSettingsCancelDialogListener(this));
        }
    }

    /**
     * Writes the same default port that onStart uses when serverPort is not positive.
     */
    final void setDefaultPort() {
        EditText portText = (EditText)getView().findViewById(R.id.txtPort);
        portText.setText("32847");
    }

    private void showError(int resId){
        AppContext.showToastRes(getActivity(), resId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_conn_edit_wifi_settings, container, false);
        Button contButton = (Button)view.findViewById(R.id.btnContinue);
        contButton.setOnClickListener(new WiFiSettingsApplyListener(this));
        Button cancelButton = (Button)view.findViewById(R.id.btnDefault);
        cancelButton.setOnClickListener(new WiFiSettingsCancelListener(this));
        Button helpButton = (Button)view.findViewById(R.id.btnHelp);
        helpButton.setOnClickListener(new WiFiSettingsHelpLinkListener(this));
        return view;
    }

    @Override
    public void onCollectionChanged(SyncCommand cmd) {
        if(progressDialog !=null) {
            progressDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(getActivity().getString(R.string.conn_success));
        builder.setCancelable(false)
                .setPositiveButton(R.string.ok, new WiFiSettingsDialogOkListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onCollectionItemChanged(SyncCommand cmd, SyncServerResult result) {
        if(progressDialog !=null) {
            progressDialog.dismiss();
        }
        showError(R.string.connection_entry_error);
    }

    @Override
    public void onGroupChanged(SignInResult signInResult) {
        if(progressDialog!=null) {
            progressDialog.dismiss();
        }
        switch (signInResult) {
            case ssirWrongPassword:
                showError(R.string.connection_error_password);
                break;
            case ssirVersionMissmatch:
                showError(R.string.connection_error_version);
                break;
            default:
                showError(R.string.connection_entry_error);
                break;
        }
    }

    /**
     * A connection already in the store's list (indexOf uses equals) goes straight to naming. A
     * new one first goes to the local-storage step if external storage is mounted or an SD card
     * exists, and to naming otherwise.
     */
    public void proceedAfterConnect() {
        int i = AppContext.getInstance2().collectionStore.connections.indexOf(connection);
        if(i>=0){
            addFragmentWithEntry(new FragmentConnectionName());
        } else {
            if(AppContext.isExternalStorageMounted()||AppContext.hasExternalSdCard()){
                addFragmentWithEntry(new FragmentConnectionLocalStorage());
            } else {
                addFragmentWithEntry(new FragmentConnectionName());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        if (args != null) {
            // getBoolean returns false when the key is absent.
            updateMode = args.getBoolean("doUpdate",false);
        }

        EditText serverText = (EditText)getView().findViewById(R.id.txtServer);
        // The fields are filled once, so a restart keeps the unsaved edits.
        if (!fieldsLoaded) {
            serverText.setText(connection.lastSyncHash);
            EditText portText = (EditText)getView().findViewById(R.id.txtPort);
            // A port of zero or less counts as unset and shows the default.
            if(connection.serverPort>0){
                portText.setText(String.format("%d", connection.serverPort));
            } else {
                portText.setText("32847");
            }
            EditText passText = (EditText)getView().findViewById(R.id.txtPass);
            passText.setText(connection.serverName);
            fieldsLoaded = true;
        }
        // Runs on every start, so the server field gets focus and the keyboard even when the
        // fields are already filled.
        AppContext.focusAndShowKeyboard(getActivity(),serverText);

    }

}
