/*
 * Parses the price field into the profile's purchase price as the user types, accepting either a
 * dot or a comma as the decimal mark.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.text.Editable;
import android.text.TextWatcher;

import com.fennevio.dvdprofiler.util.AppContext;

import java.math.BigDecimal;

class PersonalizePriceWatcher implements TextWatcher {
    final FragmentPersonalize fragment;


    PersonalizePriceWatcher(FragmentPersonalize fragment) {

        this.fragment = fragment;
    }


    @Override
    public void afterTextChanged(Editable s) {
        if (!fragment.updating) {
            // Blank or whitespace-only text marks the price empty and leaves the stored amount as
            // it was.
            fragment.dvd.purchasePrice .empty = s.toString().trim().length() == 0;
            if( fragment.dvd.purchasePrice .empty == false ){
                String strValue = s.toString();
                // With a comma separator, "12.50" becomes "12,50" before parsing. Text that
                // already holds the separator is left alone.
                if( strValue.contains(".") && !strValue.contains(AppContext.getDecimalSeparator2()) )
                    strValue = strValue.replace( ".", AppContext.getDecimalSeparator2() );
                BigDecimal value = AppContext.parseDecimal( strValue, 0.0 );
                // A zero result counts as a failed parse and is retried with dots turned into
                // commas, then with commas turned into dots. An input of 0 goes through all three
                // tries and stays zero.
                if( value.floatValue() == 0.0 ){
                    value= AppContext.parseDecimal( strValue.replace('.', ','), 0.0 );
                }
                if( value.floatValue() == 0.0 ){
                    value= AppContext.parseDecimal( strValue.replace(',', '.'), 0.0 );
                }
                fragment.dvd.purchasePrice .amount = value;
            }
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
