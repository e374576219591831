/*
 * Shows string items as selectable rows for a FragmentBrowseDateRange, with the check icon visible
 * only on the row whose position equals the fragment's selectedValue.
 */
package com.fennevio.dvdprofiler.Interface.Browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.dvdprofiler.R;

class DateRangeAdapter extends ArrayAdapter
{
    final FragmentBrowseDateRange range;

    public DateRangeAdapter(FragmentBrowseDateRange fragBrowseDateRange, Context context)
    {
        super(context, 0);

        this.range = fragBrowseDateRange;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        String s = (String)getItem(i);
        View rowView = view;

        // The superclass gets resource id 0, so rows are inflated here. A recycled row is reused
        // with only its text and check reset, and every item must be a String.
        if (rowView == null)
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_generic_selectable_plain, null);
        ((TextView)rowView.findViewById(R.id.row_title)).setText(s);
        ((ImageView)rowView.findViewById(R.id.row_check)).setVisibility(i != range.selectedValue ? View.INVISIBLE : View.VISIBLE);
        return rowView;
    }
}
