/*
 * Lists filter types as selectable rows. Each row is labelled through CollectionFilter's type
 * label, and a check mark appears only on the type equal to the owning fragment's current
 * filterType.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.dvdprofiler.Model.Collection.CollectionFilter;
import com.fennevio.dvdprofiler.Model.constants.CollectionFilterType;
import com.fennevio.dvdprofiler.R;

class FilterTypeListAdapter extends ArrayAdapter<CollectionFilterType>
{
	final FragmentFilterTypeList fragmentFilterTypeList;
	public FilterTypeListAdapter(FragmentFilterTypeList fragmentFilterTypeList, Context context)
	{
		super(context, 0);
		this.fragmentFilterTypeList = fragmentFilterTypeList;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		CollectionFilterType item = (CollectionFilterType) getItem(position);

		if (view == null) view = LayoutInflater.from(getContext()).inflate(R.layout.row_generic_selectable_plain, null);

		((TextView) view.findViewById(R.id.row_title)).setText(CollectionFilter.getTypeLabel(item));
		((ImageView) view.findViewById(R.id.row_check)).setVisibility(item.equals(fragmentFilterTypeList.filterType) ? View.VISIBLE : View.INVISIBLE);

		return view;
	}
	

}
