/*
 * Date picker callback that records a new loan due date for the shown profile in the change log,
 * then refreshes the fragment's record and its loan status.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennevio.dvdprofiler.Model.sync.ChangeEntry;
import com.fennevio.dvdprofiler.Model.sync.ChangeLog;
import com.fennevio.dvdprofiler.Model.constants.ChangeType;
import com.fennevio.dvdprofiler.util.AppContext;

class ProfileDateSetListener implements DatePickerDialog.OnDateSetListener {
    final FragmentProfileView fragment;

    ProfileDateSetListener(FragmentProfileView fragmentprofileview) {
        super();
        this.fragment = fragmentprofileview;
    }

    @Override
    public void onDateSet(DatePicker datepicker, int year, int month, int dayOfMonth) {
        // The entry carries only the loan-due type and the picked date; the profile it belongs to
        // is passed separately to recordChange.
        ChangeEntry changeentry = new ChangeEntry();
        changeentry.type = ChangeType.ChangeTypeChangeLoanDue;
        // month arrives as the date picker's zero-based month and is handed to makeDate unchanged.
        changeentry.dueDate = AppContext.makeDate(year, month, dayOfMonth);
        // The change is logged against the current profile id before the record is reloaded below.
        ChangeLog.recordChange(changeentry, fragment.dvd.profileId);
        // Reloads the profile by id and saves its row so the loan status below and the lists show
        // the new due date.
        fragment.dvd = AppContext.getActiveDatabase().loadDvdRecord(fragment.dvd.profileId, false);
        AppContext.getActiveDatabase().saveDvd(fragment.dvd, true, fragment.dvd);
        // Runs after the reload and save, so the loan status is drawn from the updated record.
        fragment.updateLoanStatus();
    }
}
