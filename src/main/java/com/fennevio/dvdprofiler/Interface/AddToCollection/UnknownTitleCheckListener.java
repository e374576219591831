/*
 * Keeps the entry fragment's noUpc flag equal to the checkbox state and disables the text input
 * while the flag is set.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.widget.CompoundButton;
import android.widget.EditText;

class UnknownTitleCheckListener implements CompoundButton.OnCheckedChangeListener {
    final FragmentAddCustomEntry entryFragment;
    private final EditText textInput;
    
    UnknownTitleCheckListener(final FragmentAddCustomEntry entry, EditText textInput) {
        entryFragment = entry;
        this.textInput=textInput;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton checkButton,boolean checked) {
        entryFragment.noUpc = checked;
    	// Reads the flag back, so the input is enabled exactly when noUpc is false.
    	textInput.setEnabled(!entryFragment.noUpc);
    }
}
