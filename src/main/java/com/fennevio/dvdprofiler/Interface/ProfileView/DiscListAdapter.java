/*
 * Shows each DVDStorage as one row, with its room summary as the title and its shelf and slot text
 * as the details line. The details line is hidden when that text is empty. The owning fragment's
 * fromCache flag decides whether rows can be tapped and whether they show a disclosure indicator.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.DVD.DVDStorage;

class DiscListAdapter extends ArrayAdapter
{
    final FragmentDiscsList discsList;
	public DiscListAdapter(FragmentDiscsList list, Context context)
	{
		super(context, 0);
		discsList = list;
	}

	@Override
	public int getItemViewType(int position)
	{
        return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View r;
		DVDStorage dvdDisc;

		dvdDisc = (DVDStorage)getItem(position);
		if (convertView == null)
		{
			//Disable things like disclosure indicators if needed
			{
				r = LayoutInflater.from(getContext()).inflate(R.layout.row_generic_title_and_details, null);
				// The indicator is hidden only when a row is first inflated; a recycled view keeps
				// the state it was inflated with.
				if (discsList.fromCache)
					r.findViewById(R.id.row_disclosure_indicator).setVisibility(View.GONE);
			}
		}
		else
			r = convertView;

		//Set the text
		((TextView)r.findViewById(R.id.row_title)).setText(dvdDisc.getRoomSummary());
		TextView txt;
		txt = ((TextView)r.findViewById(R.id.row_details));
		String summary = dvdDisc.getShelfSlotText();
		// Empty shelf text hides the details. Visibility is set both ways because the row may be
		// recycled.
		if (summary.length() > 0)
		{
			txt.setText(summary);
			txt.setVisibility(View.VISIBLE);
		}
		else
			txt.setVisibility(View.GONE);
		
		//Return the view
		return r;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Every row is disabled when the list comes from the cache.
		return !discsList.fromCache;
	}

}
