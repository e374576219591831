/*
 * Takes the date picked in a DatePickerDialog, stores it as the profile's purchase date through
 * AppContext.makeDate, and refreshes the fragment's views.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennevio.dvdprofiler.util.AppContext;

class PersonalizeDateSetListener implements DatePickerDialog.OnDateSetListener {
    final FragmentPersonalize fragment;


    PersonalizeDateSetListener(FragmentPersonalize fragment) {

        this.fragment = fragment;
    }


    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is passed on exactly as DatePicker reports it, which is zero-based.
        fragment.dvd.purchaseDate =  AppContext.makeDate(year, monthOfYear, dayOfMonth);
        fragment.refreshViews();
    }
}
