package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the typed last name into the user, except while the editor fills its fields.
 */
class LastNameTextWatcher implements TextWatcher
{
    final FragmentEditUser editor;

    /**
     * Each accepted edit replaces lastName with the whole field text, so an emptied field stores
     * an empty string. editingUser must not be null then.
     */
    LastNameTextWatcher(final FragmentEditUser editor)
    {
        this.editor = editor;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // The populating check keeps programmatic field setup from writing back into the user.
        if (!editor.populating)
            editor.editingUser.lastName = s.toString();
    }
}
