/*
 * Draws the navigation menu's NavMenuItem rows. Header rows and plain item rows use different
 * layouts. Each row shows the item's icon and title, plus a selection indicator shown only for the
 * selected item.
 */
package com.fennevio.dvdprofiler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class NavMenuAdapter  extends ArrayAdapter {

	final FragmentNavMenu menu;
	
	public NavMenuAdapter(FragmentNavMenu menu, Context context) {
		super(context, 0);
		this.menu = menu;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItemViewType(int)
	 */
	public int getItemViewType(int position) {
		// Headers are type 0 and items are type 1. Together with a view type count of 2, this
		// makes sure a recycled view always has the layout that matches its row.
		return ((NavMenuItem) getItem(position)).header ? 0 : 1;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout is chosen only at inflation. A recycled view already matches because of
		// getItemViewType.
		if (convertView == null) {
			if (((NavMenuItem) getItem(position)).header) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_menu_cat, null);
			} else {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_menu_item, null);
			}
		}
		
		((ImageView) convertView.findViewById(R.id.row_icon)).setImageBitmap(((NavMenuItem) getItem(position)).icon);
		((TextView) convertView.findViewById(R.id.row_title)).setText(((NavMenuItem) getItem(position)).title);
		
		ImageView selectedIndicator = (ImageView) convertView.findViewById(R.id.row_selected_indicator);
		
		// INVISIBLE keeps the indicator's space, so selected and unselected rows line up.
		if (((NavMenuItem) getItem(position)).selected) {
			selectedIndicator.setVisibility(View.VISIBLE);
		} else {
			selectedIndicator.setVisibility(View.INVISIBLE);
		}
		
		return(convertView);
	}
}
