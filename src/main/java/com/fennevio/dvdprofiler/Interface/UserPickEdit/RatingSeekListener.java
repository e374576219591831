/*
 * Turns seek bar movement into the edited user's age and refreshes the max-rating label, ignoring
 * events fired while the editor populates its widgets.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.widget.SeekBar;

class RatingSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final FragmentEditUser editor;

    RatingSeekListener(final FragmentEditUser editor)
    {
        this.editor = editor;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (!editor.populating)
        {
            // Progress starts at zero, so progress 0 stores age 1 and progress 17 stores age 18.
            editor.editingUser.age = (byte)(progress + 1);
            editor.updateMaxRatingLabel();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
