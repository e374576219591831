/*
 * Copies the user editor's e-mail edit box into the user being edited after each change.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the typed e-mail address into the user's email.
 */
class EmailTextWatcher implements TextWatcher
{
    final FragmentEditUser editor;

    EmailTextWatcher(final FragmentEditUser editor)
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
        // While editor.populating is true nothing is written; otherwise the whole box text
        // replaces email, an empty box giving "".
        if (!editor.populating)
            editor.editingUser.email = s.toString();
    }
}
