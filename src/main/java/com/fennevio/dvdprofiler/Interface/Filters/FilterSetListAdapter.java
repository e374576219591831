/*
 * Renders saved filter sets as title-and-details rows, with the set's name as the title and its
 * query text as the details line. Each view lookup goes through the owning list fragment's finder
 * helpers. The fragment's editing flag decides whether a row shows its disclosure arrow.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fennevio.dvdprofiler.Model.Collection.CollectionFilter2;
import com.fennevio.dvdprofiler.R;

class FilterSetListAdapter extends ArrayAdapter<CollectionFilter2>
{
	final FragmentFilterSetList fragmentFilterSetList;

	public FilterSetListAdapter(FragmentFilterSetList fragmentFilterSetList, Context context)
	{
		super(context, 0);
		this.fragmentFilterSetList = fragmentFilterSetList;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		if (view == null)
		{
			view = LayoutInflater.from(getContext()).inflate(R.layout.row_generic_title_and_details, null);
		}

		CollectionFilter2 item = (CollectionFilter2) getItem(position);

		fragmentFilterSetList.findTextViewIn(view, R.id.row_title).setText(item.name);
		// A null or empty query hides the details line with GONE, so the row collapses to its
		// title alone.
		if (TextUtils.isEmpty(item.query))
			fragmentFilterSetList.findTextViewIn(view, R.id.row_details).setVisibility(View.GONE);
		else
		{
			// VISIBLE has to be set again here because a recycled row may come from a set whose
			// details were hidden.
			fragmentFilterSetList.findTextViewIn(view, R.id.row_details).setVisibility(View.VISIBLE);
			fragmentFilterSetList.findTextViewIn(view, R.id.row_details).setText(item.query);
		}
		
		// Every row is re-read against the editing flag, so refreshing the list after the flag
		// changes updates all arrows at once.
		if (fragmentFilterSetList.editing)
			fragmentFilterSetList.findImageViewIn(view, R.id.row_disclosure_indicator).setVisibility(View.VISIBLE);
		else
			fragmentFilterSetList.findImageViewIn(view, R.id.row_disclosure_indicator).setVisibility(View.GONE);

		return view;
	}
}
