/*
 * Edits one collection user, or creates one when the user handed in has empty first and last
 * names. setUser keeps that user as loadedUser and edits a copy, editingUser, and both survive
 * recreation. onStart attaches text watchers and listeners, each built with this fragment, and
 * then fillForm shows editingUser. saveUser and removeUser change the user list held by the active
 * database's profile and write it to the users file when the entry is found. Both then post event
 * 6 and pop the back stack.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennevio.dvdprofiler.Model.DVD.DVDUser;
import com.fennevio.dvdprofiler.Model.DVD.DVDUserManager;
import com.fennevio.dvdprofiler.Model.constants.GChangeType;
import com.fennevio.dvdprofiler.Model.sync.CollectionChange;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;

import java.io.IOException;

public class FragmentEditUser extends RootFragment
{
	/**
	 * True only while fillForm writes values into the controls; the finally block clears it even
	 * if a lookup throws.
	 */
	boolean populating = false;
	/**
	 * Working copy that the form shows and edits; it is null until setUser runs or saved state
	 * restores it.
	 */
	DVDUser editingUser = null;
	
	/**
	 * The user as handed to setUser. Its names locate the stored entry, and both names being empty
	 * marks a new user.
	 */
	private DVDUser loadedUser = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null)
		{
			loadedUser = savedInstanceState.getParcelable("loadedUser");
			editingUser = savedInstanceState.getParcelable("editingUser");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.view_edit_user, container, false);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater)
	{
		menu.clear();
		com.actionbarsherlock.view.MenuItem item = menu.add(0, 0, 1, R.string.done);
		item.setIcon(R.drawable.ic_action_done);
		// always shown, with text
		item.setShowAsAction(6);

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		if (loadedUser != null)
			savedInstanceState.putParcelable("loadedUser", loadedUser);
		
		if (editingUser != null)
			savedInstanceState.putParcelable("editingUser", editingUser);
			
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * The form edits a separate copy, so nothing typed reaches the caller's object directly.
	 */
	public void setUser(DVDUser dvdUser)
	{
		loadedUser = dvdUser;
		editingUser = new DVDUser();
		editingUser.copyFrom(dvdUser);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		switch (item.getItemId())
		{
			case 0:
				saveUser();
				return true;
		}
		return false;
	}
	
	/**
	 * Deletes the loaded user. It records a remove-user change under the old names, removes the
	 * matching stored entry, saves the users file and clears unused files, then posts event 6 and
	 * closes the screen.
	 */
	final void removeUser()
	{
		CollectionChange change = AppContext.getActiveDatabase().createMediaList();
		change.changeType = GChangeType.GChangeTypeRemoveUser;
		change.oldFirstName = loadedUser.firstName;
		change.oldLastName = loadedUser.lastName;
		AppContext.getActiveDatabase().loadSettings();
		
		DVDUserManager man = AppContext.getActiveDatabase().getDvdProfile();
		// The entry is found by name rather than by reference, so it is still found when
		// loadedUser is a copy restored from saved state.
		DVDUser user = man.findUser(loadedUser.firstName, loadedUser.lastName);
		// With no match, nothing is removed or written, but the event is still posted and the
		// screen still closed.
		if (user != null)
		{
			man.users.remove(user);
			try 
			{
				man.saveToFile(AppContext.getActiveDatabase().getUsersPath());
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			AppContext.getActiveDatabase().getDvdProfile().deleteUnusedFiles();
		}
		postEvent(6, null);
		getFragmentManager().popBackStack();
	}
	
	/**
	 * Writes editingUser into the text fields, toggles and rating bar; it does nothing if no user
	 * has been set or restored.
	 */
	public void fillForm()
	{
		if (editingUser != null)
		{
			populating = true;
			try
			{
				findEditText(R.id.txtFirstName).setText(editingUser.firstName);
				findEditText(R.id.txtLastName).setText(editingUser.lastName);
				findEditText(R.id.txtPhone).setText(editingUser.phone);
				findEditText(R.id.txtEmail).setText(editingUser.email);

				// Each toggle id pairs with the user field written beside it; onStart attaches a
				// listener to each of these same four ids.
				findToggleButton(R.id.tbtnPrincipal).setChecked(editingUser.mature);
				findToggleButton(R.id.tbtnWatches).setChecked(editingUser.enabled);
				findToggleButton(R.id.tbtnBorrows).setChecked(editingUser.visible);
				findToggleButton(R.id.tbtnAllowAdult).setChecked(editingUser.isVerified);
				updateMaxRatingLabel();
				// The bar is zero-based: age 1 sits at progress 0, and age 4 at progress 3.
				getSeekBar(R.id.sbMaxRating).setProgress(editingUser.age - 1);
				
				// Both loaded names being empty means a new user with nothing stored to delete, so
				// the delete button is hidden.
				if (loadedUser.firstName.length() + loadedUser.lastName.length() == 0)
				{
					Button btnDelete = findButton(R.id.btnDeleteUser);
					btnDelete.setVisibility(View.GONE);
				}
			}
			finally
			{
				populating = false;
			}				
		}
	}

	/**
	 * Reads the age label from editingUser, not from the seek bar, so the model must already hold
	 * the new age when this runs.
	 */
	final void updateMaxRatingLabel()
	{
		TextView txtRating = findTextView(R.id.tvMaxRating);
        String fmt = AppContext.getString2(R.string.rating_age_);
        String txt = String.format(fmt, editingUser.getAgeLabel());
		txtRating.setText(txt);
	}
	
	/**
	 * Runs on every start of the fragment. Listeners are attached before fillForm, so the form's
	 * own writes reach them while populating is true.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		findEditText(R.id.txtFirstName).addTextChangedListener(new FirstNameTextWatcher(this));
		findEditText(R.id.txtLastName).addTextChangedListener(new LastNameTextWatcher(this));
		findEditText(R.id.txtPhone).addTextChangedListener(new PhoneTextWatcher(this));
		findEditText(R.id.txtEmail).addTextChangedListener(new EmailTextWatcher(this));
		
		findToggleButton(R.id.tbtnPrincipal).setOnCheckedChangeListener(new SelectedChangeListener(this));
		findToggleButton(R.id.tbtnBorrows).setOnCheckedChangeListener(new EditableChangeListener(this));
		findToggleButton(R.id.tbtnWatches).setOnCheckedChangeListener(new WatchToggleListener(this));
		findToggleButton(R.id.tbtnAllowAdult).setOnCheckedChangeListener(new LoanToggleListener(this));
		
		getSeekBar(R.id.sbMaxRating).setOnSeekBarChangeListener(new RatingSeekListener(this));
		
		findButton(R.id.btnDeleteUser).setOnClickListener(new EditUserClickListener(this));
		findButton(R.id.btnUpdateFromContacts).setOnClickListener(new UpdateFromContactsClickListener(this));
		
		fillForm();
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(findEditText(R.id.txtFirstName), InputMethodManager.SHOW_IMPLICIT);
		
		setHasOptionsMenu(true);
	}

    /**
     * Copies the given name (DATA2) and family name (DATA3) from the contact's structured-name row
     * into the name fields, using only the first matching row.
     */
    private void fillNameFromContact(String id)
    {
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] params = new String[] { id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
        ContentResolver cr = getActivity().getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);

        if (cursor.moveToFirst())
        {
            findEditText(R.id.txtFirstName).setText(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA2)));
            findEditText(R.id.txtLastName).setText(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3)));
        }
        cursor.close();
    }

    private void fillEmailFromContact(String id)
    {
        ContentResolver cr = getActivity().getContentResolver();
        Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                new String[]{id}, null);
        if (emailCur.moveToNext())
        {
            String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            findEditText(R.id.txtEmail).setText(email);
        }
        emailCur.close();
    }

    private void fillPhoneFromContact(String id)
    {
        ContentResolver cr = getActivity().getContentResolver();
        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{id}, null);
        if (pCur.moveToNext())
        {
            String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            findEditText(R.id.txtPhone).setText(phone);
        }
        pCur.close();
    }

    /**
     * Three separate queries run on the same contact id; a part with no row leaves its field
     * unchanged.
     */
    private void fillContactDetails(String id)
    {
        fillNameFromContact(id);
        fillEmailFromContact(id);
        fillPhoneFromContact(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled picker, or any other non-OK result, returns before any data is read.
        if (resultCode != Activity.RESULT_OK) return;
        switch(requestCode)
        {
            // contact picked
            case 1001:
                // Any exception while reading the picked contact is swallowed, which leaves the
                // form as it was.
                try
                {
                    Uri uri = data.getData();
                    Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);

                    if (cursor.moveToFirst())
                    {
                        // The picked URI names a Contacts row, and its _ID is the CONTACT_ID that
                        // the three detail queries filter on.
                        String id =cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        fillContactDetails(id);
                    }
                    cursor.close();
                }
                catch(Exception exp) {}
                break;
        }
    }

    /**
     * Asks before deleting; only the Delete button gets a handler, so Cancel just closes the
     * dialog.
     */
    final void confirmDelete()
	{
        DialogInterface.OnClickListener returnHandler = new EditUserConfirmListener(this);

		AlertDialog.Builder alertBd = new AlertDialog.Builder(getActivity());
		alertBd.setIcon(android.R.drawable.ic_dialog_alert);
		alertBd.setTitle(R.string.delete_this_user);
		alertBd.setMessage(R.string.delete_this_user_);
		alertBd.setPositiveButton(R.string.delete, returnHandler);
		alertBd.setNegativeButton(R.string.cancel, null);
		alertBd.show();
	}
	
	/**
	 * Requires at least one name part and, when a name changes other than by case, a unique name.
	 * A new user is appended with an add-user change; a renamed user gets a rename change and
	 * rewritten change logs. The entry found by the new name is then overwritten, marked edited
	 * and saved.
	 */
	private void saveUser()
	{
		// Whitespace-only names count as empty; one part is enough, for example first name "Ann"
		// with an empty last name.
		if (editingUser.firstName.trim().length() == 0 && editingUser.lastName.trim().length() == 0)
		{
			AppContext.showToastRes(getActivity(), R.string.please_enter_a_name_for_this_user_);
		}
		else
		{
			// A case-only change, such as "ann" to "Ann", skips the uniqueness check and records
			// no rename change.
			if (!editingUser.firstName.equalsIgnoreCase(loadedUser.firstName) || !editingUser.lastName.equalsIgnoreCase(loadedUser.lastName))
			{
				if (!AppContext.getActiveDatabase().getDvdProfile().isNameUnique(editingUser))
				{
					AppContext.showToastRes(getActivity(), R.string.all_user_names_must_be_unique_);
					return;
				}
			}
			DVDUserManager man = AppContext.getActiveDatabase().getDvdProfile();
			// For a new user, editingUser itself is appended to the list, not a copy.
			if (loadedUser.firstName.length() + loadedUser.lastName.length() == 0)
			{
				CollectionChange change = AppContext.getActiveDatabase().createMediaList();
				change.changeType = GChangeType.GChangeTypeAddUser;
				change.newFirstName = editingUser.firstName;
				change.newLastName = editingUser.lastName;
				editingUser.isEdited = true;
				man.users.add(editingUser);
			}
			else if (!editingUser.firstName.equalsIgnoreCase(loadedUser.firstName) ||
					!editingUser.lastName.equalsIgnoreCase(loadedUser.lastName))
			{
				CollectionChange change = AppContext.getActiveDatabase().createMediaList();
				change.changeType = GChangeType.GChangeTypeChangeUserName;
				change.newFirstName = editingUser.firstName;
				change.newLastName = editingUser.lastName;
				
				change.oldFirstName = loadedUser.firstName;
				change.oldLastName = loadedUser.lastName;
				
				// Looked up by the old name, since the stored entry has not been renamed yet.
				DVDUser user = man.findUser(loadedUser.firstName, loadedUser.lastName);
				if (user != null)
				{
					user.copyFrom(editingUser);
					user.isEdited = true;
					// loadedUser is this user, already renamed: the old names come from the change.
					AppContext.getActiveDatabase().replaceInChangeLogs(change.oldFirstName, change.oldLastName, editingUser.firstName, editingUser.lastName);
				}
			}
			AppContext.getActiveDatabase().loadSettings();
			// Looked up by the new name, which finds an added or renamed user as well.
			DVDUser user = man.findUser(editingUser.firstName, editingUser.lastName);
			// With no match, nothing is written to the users file, yet the event is still posted
			// and the screen closed.
			if (user != null)
			{
				user.copyFrom(editingUser);
				user.isEdited = true;
				try 
				{
					man.saveToFile(AppContext.getActiveDatabase().getUsersPath());
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			postEvent(6, null);
			getFragmentManager().popBackStack();
		}
	}
	
	private SeekBar getSeekBar(int id)
	{
		View v = getView();
		return (SeekBar) v.findViewById(id);
	}
}
