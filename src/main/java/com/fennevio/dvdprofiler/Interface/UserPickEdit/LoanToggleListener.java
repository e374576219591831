/*
 * Writes a toggle's state to the edited user's isVerified flag, ignoring changes fired while the
 * editor fills in its widgets.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.widget.CompoundButton;

class LoanToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final FragmentEditUser editor;

    LoanToggleListener(final FragmentEditUser editor)
    {
        this.editor = editor;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (!editor.populating)
            editor.editingUser.isVerified = isChecked;
    }
}
