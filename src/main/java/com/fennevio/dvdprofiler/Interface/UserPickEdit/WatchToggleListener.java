/*
 * Writes a toggle's state to the edited user's enabled flag and shows or hides the editor's
 * pnlWatches panel to match, ignoring events fired while populating.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.view.View;
import android.widget.CompoundButton;

import com.fennevio.dvdprofiler.R;

class WatchToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final FragmentEditUser editor;

    WatchToggleListener(final FragmentEditUser editor)
    {
        this.editor = editor;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (!editor.populating)
        {
            // Only enabled users are listed in WatchedBy mode.
            editor.editingUser.enabled = isChecked;

            View v = editor.findView(R.id.pnlWatches);
            v.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    }
}
