package com.fennevio.dvdprofiler.Interface.Browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.dvdprofiler.Model.Collection.filter.BrowseSetting;
import com.fennevio.dvdprofiler.R;

/**
 * This adapter is used by FragmentBrowseCategories fragment.
 * Each row in the Browse Collection main view display two different types represented by two different laytouts:
 * 1. Header: a row with the header title, or
 * 2. Setting (Collection, Status, Watched, Upcoming)
 */
class CategoryAdapter extends ArrayAdapter
{
    /**
     * Parent fragment which owns this adapter.
     */
    final FragmentBrowseCategories owner;
    
    /**
     * Initialize this adapter and pass the necessary arguments to the parent.
     */
    public CategoryAdapter(FragmentBrowseCategories owner, Context context)
    {
    	// Resource id 0 is passed because getView inflates its own rows.
    	super(context, 0);
    	this.owner = owner;
    }

    /**
     * Header items use the header row type, all other items the category row type.
     */
    @Override
    public int getItemViewType(int position) {
    	// Header rows use type 0 and settings type 1; this must match the two layouts in getView
    	// so recycled views are of the right kind.
    	return ((BrowseSetting)getItem(position)).hasName ? 0 : 1;
    }
    
    /**
     * Build the requested view with the specified text information and assign them to the interface elements.
     * Show, hide or disable user interface elements depending on what makes sense for this view.
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		BrowseSetting item = (BrowseSetting)getItem(position);
		
		//build the display row
		if(convertView == null) {
			// A view is inflated only when none is recycled; the view type keeps recycled views on
			// the matching layout.
			if (item.hasName) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_collection_header, null);
			}
			else {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_browse_category, null);
			}
		}
		
		if (item.hasName) {
			TextView label = (TextView)convertView.findViewById(R.id.row_title);
			label.setText(item.name);
		}
		else {
			TextView label = (TextView)convertView.findViewById(R.id.row_category_name);
			label.setText(item.getTitle() );
			
			ImageView icon = (ImageView)convertView.findViewById(R.id.row_icon);
			// A negative default count hides the icon; any other value is used as a drawable
			// resource id.
			if (item.getDefaultCount() < 0) {
				icon.setVisibility(View.GONE);
			}
			else {
				icon.setVisibility(View.VISIBLE);
				
				//the value is a drawable resource id
				icon.setImageResource(item.getDefaultCount());					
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
	 * Category header items are disabled.
	 */
	@Override
	public boolean isEnabled(int position) {
		// Headers cannot be clicked, which keeps them out of onListItemClick.
		return !((BrowseSetting)getItem(position)).hasName;
	}		
}
