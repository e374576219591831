/*
 * Stores whether one chosen radio button is checked as the TitleSearchContains preference. Any
 * change in the group triggers this, whichever button became checked.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fennevio.dvdprofiler.util.AppContext;

class TitleContainsCheckListener implements RadioGroup.OnCheckedChangeListener {

    final FragmentAddByTitle titleFragment;   
    private final RadioButton radioButton;
    
    TitleContainsCheckListener(final FragmentAddByTitle titleFragment, RadioButton radioButton) {
        this.titleFragment = titleFragment;        
        this.radioButton = radioButton;
    }
    
    @Override
    public void onCheckedChanged(RadioGroup p1, int p2) {
        // The new checked id is ignored; only the state of the stored button counts.
        AppContext.setPrefBoolean("TitleSearchContains", radioButton.isChecked());
    }

}
