/*
 * Receives the date chosen in the picker and stores it in the list fragment's selectedDate, which
 * both the watch date and the loan due date use.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennevio.dvdprofiler.util.AppContext;

class DateSetListener implements DatePickerDialog.OnDateSetListener
{
    final FragmentUserList list;

    DateSetListener(FragmentUserList list)
    {
        this.list = list;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // The date must be stored before updateDateText runs, because that method reads
        // selectedDate to build the label.
        list.selectedDate = AppContext.makeDate(year, monthOfYear, dayOfMonth);
        list.updateDateText();
    }
}
