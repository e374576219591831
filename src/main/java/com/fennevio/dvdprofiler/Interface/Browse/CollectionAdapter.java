package com.fennevio.dvdprofiler.Interface.Browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.dvdprofiler.Model.Collection.filter.FilterItem;
import com.fennevio.dvdprofiler.Model.constants.CategorySubchoice;
import com.fennevio.dvdprofiler.R;

/**
 * This adapter is used by FragmentBrowseCollection fragment.
 * Each row in the Browse Collection main view display two different types represented by two different laytouts:
 * 1. Header: a row with the group title, or
 * 2. Browse category item: a row with the item label and an optional icon.
 */
class CollectionAdapter extends ArrayAdapter
{
    /**
     * Parent fragment which owns this adapter.
     */
    final FragmentBrowseCollection owner;
    
    /**
     * Initialize this adapter and pass the necessary arguments to the parent.
     */
    public CollectionAdapter(FragmentBrowseCollection owner, Context context)
    {
    	super(context, 0);
    	this.owner = owner;
    }

    /**
     * Header items use the header row type, all other items the category row type.
     */
    @Override
    public int getItemViewType(int position) {
    	FilterItem item = (FilterItem)getItem(position);
    	// In this adapter the selected flag marks a group header row, type 0.
    	return item.selected ? 0 : 1;
    }
    
    /**
     * Build the requested view with the specified text information and assign them to the interface elements.
     * Show, hide or disable user interface elements depending on what makes sense for this view.
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FilterItem item = (FilterItem)getItem(position);
		
		//build the display row
		if(convertView == null) {
			if (item.selected) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_collection_header, null);
			}
			else {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_browse_category, null);
			}
		}
		
		if (item.selected) {
			TextView label = (TextView)convertView.findViewById(R.id.row_title);
			label.setText(item.label);
		}
		else {			
			TextView label = (TextView)convertView.findViewById(R.id.row_category_name);
			label.setText(item.label);
			
			ImageView icon = (ImageView)convertView.findViewById(R.id.row_icon);
			Bitmap bm = item.getBitmap();
			if (bm == null) {
				icon.setVisibility(View.GONE);
			}
			else {
				icon.setVisibility(View.VISIBLE);
				icon.setImageBitmap(bm);
			}
			
			ImageButton btnDetails = (ImageButton)convertView.findViewById(R.id.row_btnDetails);
			ImageView ivDisclosure = (ImageView)convertView.findViewById(R.id.row_ivDisclosure);
			// A null subchoice is treated the same as none.
			if ((item.subchoice == null) || item.subchoice.equals(CategorySubchoice.CategorySubchoiceNone) ) {
				//no options - disclose
				btnDetails.setVisibility(View.GONE);
				
				ivDisclosure.setVisibility(View.VISIBLE);				
			}
			else {
				//show options button
				btnDetails.setVisibility(View.VISIBLE);
				// A focusable button would take row clicks away from the list item.
				btnDetails.setFocusable(false);
				// The item is stored on the button so the click listener can find it.
				btnDetails.setTag(item);
				
				ivDisclosure.setVisibility(View.GONE);				
				
				btnDetails.setOnClickListener(new DetailsClickListener(this) );
			}
		}

		return convertView;
	}

	/**
	 * This fragment has two view types, category header and category setting
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}	

	/**
	 * Category header rows are disabled within the ListView.
	 */
	@Override
	public boolean isEnabled(int position) {
		return !((FilterItem)getItem(position)).selected;
	}		
}
