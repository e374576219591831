/*
 * Click handler that takes the settings screen to the loan reminder template editor through
 * openLoanReminderSettings.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.view.View;

class LoanReminderClickListener implements View.OnClickListener {
    final FragmentSettings fragment;

    LoanReminderClickListener(FragmentSettings fragmentsettings) {
        super();
        this.fragment = fragmentsettings;
    }

    @Override
    public void onClick(View view) {
        fragment.openLoanReminderSettings();
    }
}
