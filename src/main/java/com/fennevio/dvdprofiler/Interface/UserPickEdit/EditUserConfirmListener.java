/*
 * Positive-button handler for the delete confirmation dialog; it tells the user editor to remove
 * the user currently being edited.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.content.DialogInterface;

class EditUserConfirmListener implements android.content.DialogInterface.OnClickListener
{
    final FragmentEditUser editor;

    EditUserConfirmListener(final FragmentEditUser editor)
    {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        editor.removeUser();
    }
}
