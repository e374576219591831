/*
 * Shows credit search results, one row per CreditItem: an item with creditId -1 gets a disabled
 * loading row, and any other item is looked up in the active database each time its row is bound,
 * showing the display name and an entry count; isCast is passed to that lookup.
 */
package com.fennevio.dvdprofiler.Interface.Browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.DVD.Credit;
import com.fennevio.dvdprofiler.util.AppContext;

/**
 * Simple adapter to store CreditItems and display them.
 */
public class CreditAdapter extends ArrayAdapter
{

	/**
	 * Set by CreditSearchTask to the text that produced these results.
	 */
	public String query = null;
	public boolean isCast;
	
	public CreditAdapter(Context context)
	{
		super(context, 0);
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the loading row and type 1 a credit row, kept below getViewTypeCount so
		// recycled views match their layout.
		return ((CreditItem)getItem(position)).isLoading() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CreditItem creditItem = (CreditItem)getItem(position);

		if(convertView == null)
		{
			if (creditItem.isLoading())
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_loading_results, null);
			}
			else
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_generic_title_and_details, null);
			}
		}

		// Loading rows keep their inflated layout as is.
		if (!creditItem.isLoading())
		{			
			Credit credit = AppContext.getActiveDatabase().getCastMember(creditItem.creditId, isCast);
			
			String name = credit.getDisplayName();

			// A bracket index of 1 uses the singular string; any other value, such as 3, is
			// formatted into the plural one.
			String details = (credit.getBracketIndex() == 1)
					? AppContext.getString2(R.string.credited_in_1_entry)
					: String.format(AppContext.getString2(R.string.credited_in_d_entries), credit.getBracketIndex());
			
			((TextView)convertView.findViewById(R.id.row_title)).setText(name);    			
			((TextView)convertView.findViewById(R.id.row_details)).setText(details);
		}		


		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		return !((CreditItem)getItem(position)).isLoading();
	}

}
