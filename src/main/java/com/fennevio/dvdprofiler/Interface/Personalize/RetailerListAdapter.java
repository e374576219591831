/*
 * Draws the retailers that filterList adds, one row each, with a name, a type glyph and a
 * disclosure arrow. A row view is reused when the list passes a previous one back. The arrow shows
 * only while the owning fragment is in edit mode.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.dvdprofiler.Model.Collection.CollectionItem;
import com.fennevio.dvdprofiler.R;

class RetailerListAdapter extends ArrayAdapter {
    final FragmentRetailerList fragment;

    public RetailerListAdapter(FragmentRetailerList fragment, Context context) {
        // Resource id 0 because getView inflates its own row layout; the list starts empty.
        super(context, 0);

        this.fragment = fragment;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CollectionItem currentRetailer = (CollectionItem) getItem(position);
        
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.row_generic_icon_and_text, null);
        }
        
        ImageView rvIcon = (ImageView) view.findViewById(R.id.row_icon);
        TextView rvText = (TextView) view.findViewById(R.id.row_text);
        ImageView rvIndicator = (ImageView) view.findViewById(R.id.row_disclosure_indicator);
        
        rvText.setText(currentRetailer.name);
        // Owned items get the online glyph and others the local one, matching how filterList
        // splits them.
        if (currentRetailer.isOwned())
        	rvIcon.setImageResource(R.drawable.glyph_retailer_online);
        else
        	rvIcon.setImageResource(R.drawable.glyph_retailer_local);
        rvIndicator.setVisibility(fragment.editMode ? View.VISIBLE : View.GONE);
        
        return view;
    }
}
