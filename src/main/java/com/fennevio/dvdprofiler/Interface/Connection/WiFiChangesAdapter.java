/*
 * List adapter that draws WiFiChangeItem rows in two layouts, header and title-with-details, and
 * lets only the non-header rows be selected.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fennevio.dvdprofiler.R;

class WiFiChangesAdapter extends ArrayAdapter {
	public WiFiChangesAdapter(FragmentWiFiChanges changes, Context context) {
		// Resource id 0 goes unused because getView inflates its own layouts for each row kind.
		super(context, 0);
		this.changes = changes;
	}
	
	final FragmentWiFiChanges changes;
	
	public int getItemViewType(int position){
		// Type 0 is a header, 1 a detail row; with getViewTypeCount returning 2, the list only
		// recycles a view into a row of the same kind.
		return ((WiFiChangeItem) this.getItem(position)).isHeader ? 0 : 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WiFiChangeItem item = (WiFiChangeItem) this.getItem(position);
		
		// Inflated with a null parent, so layout parameters declared on the row's root view are
		// not applied.
		if (convertView == null){
			if (item.isHeader)
				convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.row_generic_header, null);
			else
				convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.row_generic_title_and_details, null);
		}
		
		TextView txtTitle = changes.findTextView(convertView, R.id.row_title);
		txtTitle.setText(item.title);
		
		if (!item.isHeader){
			TextView details = changes.findTextView(convertView, R.id.row_details);
			details.setText(item.details);
			
			// Detail rows always hide their disclosure indicator.
			ImageButton disclosure = changes.findImageButton(convertView, R.id.row_disclosure_indicator);
			disclosure.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	@Override
	public int getViewTypeCount(){
		return 2;
	}
	
	@Override
	public boolean isEnabled(int position){
		WiFiChangeItem item = (WiFiChangeItem) this.getItem(position);
		return !item.isHeader;
	}
}
