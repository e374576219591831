/*
 * Writes a checkbox state to the edited user's mature flag, skipping events fired while the editor
 * fills its widgets; autoselect in the list toggles only mature users.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.widget.CompoundButton;

class SelectedChangeListener implements CompoundButton.OnCheckedChangeListener
{
    final FragmentEditUser editor;

    SelectedChangeListener(final FragmentEditUser editor)
    {
        this.editor = editor;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (!editor.populating)
            editor.editingUser.mature = isChecked;
    }
}
