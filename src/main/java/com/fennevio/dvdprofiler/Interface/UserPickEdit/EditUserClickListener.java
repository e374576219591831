/*
 * Starts the delete flow in the user editor on click by asking it to show its delete confirmation.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.view.View;

class EditUserClickListener implements View.OnClickListener
{
    final FragmentEditUser editor;

    EditUserClickListener(final FragmentEditUser editor)
    {
        this.editor = editor;
    }

    @Override
    public void onClick(View v)
    {
        editor.confirmDelete();
    }
}
