/*
 * Copies a checkbox state into the edited user's visible flag, which decides LoanTo listing,
 * ignoring changes fired while the editor populates its widgets.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.widget.CompoundButton;

class EditableChangeListener implements CompoundButton.OnCheckedChangeListener
{
    final FragmentEditUser editor;

    EditableChangeListener(final FragmentEditUser editor)
    {
        this.editor = editor;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (!editor.populating)
            editor.editingUser.visible = isChecked;
    }
}
