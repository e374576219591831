/*
 * Draws each row of the collection category list from the active collection and database. The
 * items are CategoryItem objects. getView finds the category that matches the item's collection
 * type, shows its icon and label, and writes a summary line. That line holds the category's total
 * and a second count read from the database.
 */
package com.fennevio.dvdprofiler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.dvdprofiler.Model.Collection.CollectionCategory;
import com.fennevio.dvdprofiler.util.AppContext;

class CategoryListAdapter extends ArrayAdapter {
	
	final FragmentCollectionCategoryList fragment;
	
	public CategoryListAdapter(FragmentCollectionCategoryList fragment, Context context) {
		super(context, 0);
		this.fragment = fragment;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItemViewType(int)
	 */
	public int getItemViewType(int position) {
		// Every row uses the same layout, so one view type (0) together with a count of 1 keeps
		// row recycling consistent.
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	public boolean isEnabled(int position) {
		return true;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryItem item = (CategoryItem) getItem(position);
		
		// row_collection_category is inflated only when no recycled view is offered. A recycled
		// row is reused and its fields are overwritten below.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_collection_category, null);
		}
		
		ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
		TextView categoryName = (TextView) convertView.findViewById(R.id.row_category_name);
		TextView categoryInfo = (TextView) convertView.findViewById(R.id.row_category_info);
		
		// With no active database, the row is returned with the content it was inflated or
		// recycled with.
		if (AppContext.getActiveDatabase() != null) {
			CollectionCategory collection = AppContext.getActiveCollection().findCategory(item.collectionType);

			icon.setImageBitmap(collection.icon);
			categoryName.setText(collection.label);
			
			int newReleaseCount;
			
			// Any failure while counting by collection type is treated as 0, which sends the row
			// to the plural format below.
			try {
				newReleaseCount = AppContext.getActiveDatabase().countByCollectionType(item.collectionType);				
			} catch(Exception e) {
				newReleaseCount = 0;
			}
			
			// A count of exactly 1 uses the singular resource, which takes only the total. Every
			// other count, including 0, fills both the total and the count.
			if (newReleaseCount == 1) {
				categoryInfo.setText(String.format(AppContext.getString2(R.string._d_total_1_new_release), AppContext.getActiveDatabase().getCollectionCount(collection.type)));
			} else {
				categoryInfo.setText(String.format(AppContext.getString2(R.string._1_d_total_2_d_new_releases), AppContext.getActiveDatabase().getCollectionCount(collection.type), newReleaseCount));
			}
		}
		
		return(convertView);
	}
}
