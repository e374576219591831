/*
 * OK-button handler for the notes dialog: it copies the text field's contents into the list
 * fragment's selectedNotes, which a WatchedBy record later stores.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.content.DialogInterface;
import android.widget.EditText;

class NotesSaveListener implements DialogInterface.OnClickListener
{
    final FragmentUserList list;
    private final EditText notesField;

    NotesSaveListener(FragmentUserList list, EditText notesField)
    {
        this.list = list;
        this.notesField = notesField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        list.selectedNotes = notesField.getText().toString();
    }
}
