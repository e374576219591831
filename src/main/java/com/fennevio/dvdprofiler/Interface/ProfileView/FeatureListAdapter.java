/*
 * Renders FeatureItem rows in two layouts: header rows that show only text, and entry rows that
 * show text beside an icon. The icon is decoded from the item's raw resource id. The view type and
 * the inflated layout both follow isHeader, so recycled views match their rows. No row is enabled,
 * which makes the list read-only.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

class FeatureListAdapter extends ArrayAdapter
{
    final FragmentFeaturesList featuresList;
    public FeatureListAdapter(FragmentFeaturesList list, Context context)
    {
        // Layout id 0 is passed because getView inflates its own rows.
        super(context, 0);
        featuresList = list;
    }

    @Override
    public int getItemViewType(int position)
    {
        //2 view types:  Simple text, meaning a header and an image with multiple lines of text
        FeatureItem item;

        item = (FeatureItem)getItem(position);
        // Headers are type 0 and entries are type 1, which matches the 2 returned by
        // getViewTypeCount.
        if (item.isHeader)
            return 0;
        else
            return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View r;
        FeatureItem item;

        item = (FeatureItem)getItem(position);
        if (convertView == null)
        {
            if (item.isHeader)
                r  = LayoutInflater.from(getContext()).inflate(R.layout.row_generic_header, null);
            else
                r  = LayoutInflater.from(getContext()).inflate(R.layout.row_generic_icon_and_text, null);
        }
        else
            r = convertView;

        //Set the widget's text
        if (item.isHeader)
        {
            TextView txt;

            txt  = (TextView)r.findViewById(R.id.row_title);
            txt.setText(item.text);
        }
        else
        {
            TextView txt;

            txt  = (TextView)r.findViewById(R.id.row_text);
            txt.setText(item.text);
            ImageView iv = (ImageView)r.findViewById(R.id.row_icon);
            // The bitmap is decoded again each time a row is bound, including when the view is
            // recycled.
            iv.setImageBitmap(AppContext.getInstance2().decodeRawBitmap(item.iconId));
        }

        //Return the view
        return r;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Returns false for every position, so neither headers nor entries respond to taps.
        return false;
    }

}
