/*
 * Adapts collection filters into list rows that use two layouts. Position 1 is a section header
 * that cannot be clicked, and every other position is a button row. Row 0 always reads as the
 * add-a-filter prompt, and rows from 2 on show each filter's description.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennevio.dvdprofiler.Model.Collection.CollectionFilter;
import com.fennevio.dvdprofiler.R;

class FilterListAdapter extends ArrayAdapter<CollectionFilter>
{
	final FragmentFilterList fragmentFilterList;
	
	public FilterListAdapter(FragmentFilterList fragmentFilterList, Context context)
	{
		super(context, 0);
		this.fragmentFilterList = fragmentFilterList;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// Position 1 gets view type 0 (the header) and every other position gets type 1, so a
		// recycled view passed back into getView always has the layout its row needs.
		return position == 1 ? 0 : 1;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		// The header row cannot be selected, so the item click listener is never called with
		// position 1.
		return position != 1;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		CollectionFilter filter = (CollectionFilter) getItem(position);

		if (view == null)
		{
			// A fresh view is inflated only when none is recycled; reuse is correct because
			// getItemViewType keeps header and button views apart.
			view = position == 1 ? LayoutInflater.from(getContext()).inflate(R.layout.row_generic_header, null) :
				LayoutInflater.from(getContext()).inflate(R.layout.row_button, null);
		}

		if (position == 1)
			((TextView) view.findViewById(R.id.row_title)).setText(R.string.active_filters);
		else
		{
			TextView textView = (TextView) view.findViewById(R.id.row_title);
			// Row 0 shows fixed text, so the item stored at that position is never displayed.
			if (position == 0)
				textView.setText(R.string.add_a_filter);
			else
				textView.setText(filter.getDescription());
		}
		
		return view;
	}
	
}
