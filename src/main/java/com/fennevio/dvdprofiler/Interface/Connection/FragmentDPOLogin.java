/*
 * Signs the user in to an online profile account for a connection entry and reports the outcome.
 * onCreateView binds the entry chosen by the arguments and wires the buttons. attemptLogin copies
 * the typed credentials into that entry and calls downloadDesktopConfig with this fragment as its
 * listener, and the result arrives in onRangeChanged, which either reports a failure or calls
 * finishSignIn. The entry, the flags read from the arguments and the progress dialog are shared
 * across these calls, so onCreateView must run before any of them.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.constants.SyncPhase;
import com.fennevio.dvdprofiler.Model.observers.ListChangeListener;
import com.fennevio.dvdprofiler.Model.sync.CollectionSync;
import com.fennevio.dvdprofiler.util.AppContext;

import java.io.IOException;

public class FragmentDPOLogin extends SherlockFragment implements ListChangeListener {

	/**
	 * -1 selects the application's current connection rather than one from the connection store;
	 * see onCreateView.
	 */
	private int entryId = -1;
	private CollectionSync entry = null;
	/**
	 * Set by attemptLogin and dismissed when the sign-in result arrives.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Together with showSavePassword, decides the button label and whether a success closes the
	 * activity, shows a confirmation or turns off the start-up setting.
	 */
	private boolean testingOnly = false;
	private boolean showSavePassword = false;
	private boolean forStartup = false;
	private boolean fieldsLoaded = false;

	/**
	 * Opens the next connection setup step, depending on the available storage.
	 */
	final void selectConnectionType () {
		// Only when neither external storage nor an SD card is available does the flow skip the
		// local-storage step and open the name step directly.
		if (!AppContext.isExternalStorageMounted() && !AppContext.hasExternalSdCard ()) {
			FragmentConnectionName f = new FragmentConnectionName();
			openFragment(f);
		}
		else {
			FragmentConnectionLocalStorage f_ls = new FragmentConnectionLocalStorage();
			openFragment(f_ls);
		}
	}

	private void showMessage (int i_message_id) {
		AppContext.showToastRes(getActivity(), i_message_id);
	}

	private void openFragment(Fragment i_fragment)
	{
		// Every step opened from here gets the same fixed arguments: the current connection (-1),
		// test mode with the save-password option, and not at start-up.
		Bundle args = new Bundle();
		args.putInt("EntryID", -1);
		args.putBoolean("testingOnly", true);
		args.putBoolean("showSavePassword", true);
		args.putBoolean("forStartup", false);
		i_fragment.setArguments(args);
		AppContext.replaceFragment(this, i_fragment);
	}

	@Override
	public View onCreateView(LayoutInflater i_inflater, ViewGroup i_container, Bundle i_saved_instance_state) {

		View v = i_inflater.inflate(R.layout.view_conn_dpo_login, i_container, false);
		Bundle args = getArguments();
		if (args != null) {
			entryId = args.getInt("EntryID");
			// -1 means the current connection; any other value indexes
			// collectionStore.connections, whose item is cast to CollectionSync.
			if (entryId == -1) {
				entry = AppContext.getInstance2().getConnection();
			} else {
				entry = (CollectionSync) AppContext.getInstance2().collectionStore.connections.get(entryId);
			}
			testingOnly = args.getBoolean("testingOnly");
			showSavePassword = args.getBoolean("showSavePassword");
			forStartup = args.getBoolean("forStartup");
		}
		Button btnSignIn = (Button) v.findViewById(R.id.btnSignIn);
		// Only test mode combined with the save-password option gets the test-and-save label; for
		// example, testingOnly true with showSavePassword false still shows the sign-in label.
		if (testingOnly && showSavePassword) {
			btnSignIn.setText(R.string.test_and_save);
		} else {
			btnSignIn.setText(R.string.sign_in);
		}
		btnSignIn.setOnClickListener(new OnClickListener () {
			public void onClick (View v) {
				attemptLogin();
			}
		});
		
		Button btnCreateAccount = (Button) v.findViewById(R.id.btnCreateAccount);
		btnCreateAccount.setOnClickListener(new OnClickListener () {
			public void onClick (View v) {
				openUrl("http://www.profiles.example/dvdpro/iPhone/signup.aspx");
			}
		});
		
		TextView lnkForgotPassword = (TextView) v.findViewById(R.id.tvForgotPassword);
		// The link is built as HTML so that LinkMovementMethod makes it clickable.
		String s = String.format("<a href=\"%s\">%s</a>", new Object[] { "http://www.profiles.example/dvdpro/iPhone/ForgotPassword.aspx", AppContext.getString2(R.string.forgot_password) }); 
		lnkForgotPassword.setText(Html.fromHtml(s));
		lnkForgotPassword.setMovementMethod(LinkMovementMethod.getInstance());
		lnkForgotPassword.setLinkTextColor(AppContext.NAVY_BLUE);
		
		EditText txtCollectionName = (EditText) v.findViewById(R.id.txtUsername);
		EditText txtCollectionPassword = (EditText) v.findViewById(R.id.txtPass);
		// The username lives in cachePath and the password in collectionName; the same pairing is
		// used when the fields are read back in attemptLogin and onStart().
		txtCollectionName.setText(entry.cachePath);
		txtCollectionPassword.setText(entry.collectionName);
		return v;
	}

	@Override
	public void onRangeChanged(int start, int oldLength) {
		// Guards the case where no progress dialog was shown.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Cleared on every result; only finishSignIn sets it back to true, after a successful
		// sign-in.
		entry.forceSync2 = false;
		// 0: signed in, 1: login rejected, anything else: connection error
		if (oldLength == 0) {
			// A successful test that does not offer saving the password turns off the start-up
			// connection, in the stored preference when launched at start-up or in the in-memory
			// flag otherwise, then closes the activity.
			if (testingOnly && !showSavePassword) {
				if (forStartup) {
					AppContext.setPrefBoolean("PCEnableAtStart", false);
				} else {
					AppContext.getInstance2().enabledAtStart = false;
				}
				getActivity().finish();
			} else {
				finishSignIn();
			}
		} else if (oldLength == 1) {
			AppContext.showCroutonRes(getActivity(), R.string.login_failed, false);
		} else {
			AppContext.showCroutonRes(getActivity(), R.string.unable_to_connect, false);
		}
	}

	@Override
	public void onItemChanged(SyncPhase oldPhase) {}
	@Override
	public void onItemMoved(SyncPhase oldPhasej, int toIndex) {}

	protected void openUrl(String address) {
		Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(address));
		startActivity(viewIntent);
	}
	
	protected void attemptLogin() {
		EditText txtCollectionName = (EditText) getView().findViewById(R.id.txtUsername);
		EditText txtCollectionPassword = (EditText) getView().findViewById(R.id.txtPass);
		// The check runs on the untrimmed text, so a value of only spaces passes here and is
		// stored as an empty string.
		if (txtCollectionName.getText().length() == 0 || txtCollectionPassword.getText().length() == 0) {
			AppContext.showToastRes(getActivity(), R.string.username_and_password_are_required_);
			return;
		}
		entry.cachePath = txtCollectionName.getText().toString().trim();
		entry.collectionName = txtCollectionPassword.getText().toString().trim();
		entry.downloadComplete = testingOnly;
		entry.forceSync2 = false;
		try {
			// The outcome comes back through onRangeChanged because this fragment is passed as the
			// listener; if the call throws, an error is shown and no progress dialog appears.
			entry.downloadDesktopConfig(this);
		} catch (IOException e) {
			showMessage (R.string.entry_error);
			return;
		}
		// Cancelling the progress dialog closes the whole activity instead of returning to the
		// form.
		progressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.signing_in_to_fennevio), getResources().getString(R.string.checking_settings), true, true,
				new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				getActivity().finish();
			}
		});
	}

	public void finishSignIn() {
		CheckBox cbxSavePassword = (CheckBox) getView().findViewById(R.id.cbxSavePassword);
		entry.forceSync2 = true;
		// The password is cleared only when the save option is shown and left unchecked; with the
		// option hidden it is kept as entered.
		if (!cbxSavePassword.isChecked() && showSavePassword) {
			entry.collectionName = "";
		}
		AppContext.resetCollection();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// In test mode the user must confirm a success dialog that can only be closed with OK;
		// otherwise the activity closes at once.
		if (testingOnly) {
			builder.setTitle(getActivity().getString(R.string.sign_in_success));
			builder.setCancelable(false)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					new DpoLoginDialogListener(FragmentDPOLogin.this).onClick(dialog, id);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			getActivity().finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EditText txtCollectionName = (EditText) getView().findViewById(R.id.txtUsername);
		EditText txtCollectionPassword = (EditText) getView().findViewById(R.id.txtPass);
		CheckBox cbxSavePassword = (CheckBox) getView().findViewById(R.id.cbxSavePassword);
		Button btnCreateAccount2 = (Button) getView().findViewById(R.id.btnCreateAccount);
		TextView lblNewToFennevio = (TextView) getView().findViewById(R.id.lblNewToFennevio);

		// The fields are filled once, so a restart keeps the unsaved edits.
		if (!fieldsLoaded)
			txtCollectionName.setText(entry.cachePath);
		// Without the save-password option, the form asks only for the password of a locked
		// username, and the checkbox and account-creation controls are hidden.
		if (showSavePassword) {
			if (!fieldsLoaded) {
				txtCollectionPassword.setText(entry.collectionName);
				// The checkbox starts checked only when a password is already stored; an empty
				// stored value leaves it unchecked.
				cbxSavePassword.setChecked(entry.collectionName.length() > 0);
			}
		} else {
			txtCollectionName.setEnabled(false);
			if (!fieldsLoaded)
				txtCollectionPassword.setText("");
			cbxSavePassword.setChecked(false);
			cbxSavePassword.setVisibility(View.GONE);
			btnCreateAccount2.setVisibility(View.GONE);
			lblNewToFennevio.setVisibility(View.GONE);
		}
		fieldsLoaded = true;
	}

}
