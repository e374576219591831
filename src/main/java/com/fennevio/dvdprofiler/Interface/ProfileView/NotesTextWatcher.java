package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the notes field of the notes editor in step with its edit box.
 */
class NotesTextWatcher implements TextWatcher
{
    final FragmentNotesEdit fragment;

    NotesTextWatcher(FragmentNotesEdit f) {
        fragment = f;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Replaces the whole notes value after every edit. Clearing the box leaves an empty
        // string, not null.
        fragment.notes = s.toString();
    }
}
