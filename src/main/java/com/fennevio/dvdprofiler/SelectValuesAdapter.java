/*
 * Draws FragmentSelectValues rows as either section headers or selectable values. Header rows show
 * only a title and cannot be clicked. Value rows show a check mark whenever the owning fragment's
 * isSelected reports their value as chosen.
 */
package com.fennevio.dvdprofiler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class SelectValuesAdapter extends ArrayAdapter {
	
	final FragmentSelectValues owner;

	public SelectValuesAdapter(FragmentSelectValues owner, Context context) {
		super(context, 0);
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItemViewType(int)
	 */
	public int getItemViewType(int position) {
		// Headers are type 0 and values are type 1. Together with the count of 2, this keeps
		// recycled header and value layouts apart.
		return (((SelectValuesItem) getItem(position)).header) ? 0 : 1;
	}	
		
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#isEnabled(int)
	 */
	public boolean isEnabled(int position) {
		// Disabling header rows means a click never reaches toggleSelection for them, since their
		// value is null.
		return !((SelectValuesItem) getItem(position)).header;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectValuesItem item = (SelectValuesItem) getItem(position);
		
		if (convertView == null) {
			if (item.header) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_generic_header, null);
			} else {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_generic_selectable_plain, null);
			}
		}
		
		if (item.header) {
			((TextView) convertView.findViewById(R.id.row_title)).setText(item.label);
		} else {
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			ImageView check = (ImageView) convertView.findViewById(R.id.row_check);
			
			title.setText(item.label);
			// The check mark is read from the owner's selectedIds on every bind, so
			// notifyDataSetChanged after a toggle is enough to refresh it.
			check.setVisibility((this.owner.isSelected(item.value)) ? View.VISIBLE : View.INVISIBLE);
		}
		
		return(convertView);
	}
}
