package com.fennevio.dvdprofiler.Interface.Settings;

import android.text.Editable;
import android.text.TextWatcher;

import com.fennevio.dvdprofiler.util.AppContext;

/**
 * Writes the loan reminder's message body to the LoanReminderMessage preference after every edit,
 * including one that empties the field.
 */
class MessageBodyTextWatcher implements TextWatcher
{
    final FragmentSettingsLoanReminder reminder;

    MessageBodyTextWatcher(FragmentSettingsLoanReminder r) {
        reminder = r;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit is saved at once, so the reminder e-mail always uses the text as shown.
        AppContext.setPrefString("LoanReminderMessage", s.toString());
    }
}
