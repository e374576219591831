/*
 * Opens the notes dialog on click, prefilled with the list fragment's current notes text.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.view.View;

class NotesClickListener implements View.OnClickListener
{
    final FragmentUserList list;

    NotesClickListener(FragmentUserList list)
    {
        this.list = list;
    }

    @Override
    public void onClick(View v)
    {
        list.showNotesDialog();
    }
}
