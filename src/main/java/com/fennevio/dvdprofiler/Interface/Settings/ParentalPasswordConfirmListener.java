/*
 * Checks the password typed into the parental control dialog before a toggle may stay off. The
 * entry is upper-cased, hashed with AppContext.md5Of and compared with the collection's
 * filterName. On a match, enableAtStartup chooses whether the PCEnableAtStart preference or the
 * shared enabledAtStart flag is cleared. On a mismatch, the matching toggle is checked again and
 * an incorrect-password toast is shown.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

class ParentalPasswordConfirmListener implements DialogInterface.OnClickListener
{
    final FragmentSettingsParentalControl control;
    private final EditText passwordField;
    private final boolean enableAtStartup;
    ParentalPasswordConfirmListener(FragmentSettingsParentalControl fs, EditText txtPass, boolean atStartup)
    {
        control = fs;
        passwordField = txtPass;
        enableAtStartup = atStartup;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1)
    {
        // Upper-casing before hashing means letter case in the typed password does not matter.
        String pass = passwordField.getText().toString().toUpperCase();
        pass = AppContext.md5Of(pass);

        if (pass.equals(AppContext.getActiveDatabase().getCollectionInfo().filterName))
        {
            if (enableAtStartup)
                AppContext.setPrefBoolean("PCEnableAtStart", false);
            else
                AppContext.getInstance2().enabledAtStart = false;
        }
        else
        {
            if (enableAtStartup)
                control.findToggleButton(R.id.tbtnEnableAtStartup).setChecked(true);
            else
                control.findToggleButton(R.id.tbtnEnable).setChecked(true);
            AppContext.showToastRes(control.getActivity(), R.string.incorrect_password_entered_);
        }
    }
}
