package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the contact picker; the editor's onActivityResult fills the fields from the picked
 * contact (request code 1001).
 */
class UpdateFromContactsClickListener implements View.OnClickListener
{
    final FragmentEditUser editor;

    UpdateFromContactsClickListener(final FragmentEditUser editor)
    {
        this.editor = editor;
    }

    @Override
    public void onClick(View v)
    {
        // Started from the fragment, so the result comes back to the editor and not only to the
        // activity.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // 1001 is the request code the class comment names for the editor's onActivityResult. A
        // change here has to be made there too.
        editor.startActivityForResult(intent, 1001);
    }
}
