/*
 * Shows each tag string as a removable row, reusing recycled views.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennevio.dvdprofiler.R;

class TagListAdapter extends ArrayAdapter
{
	final FragmentTagsList tagsList;
	public TagListAdapter(FragmentTagsList list, Context context)
	{
		super(context, 0);
		tagsList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View r;
		String tag;

		tag = (String)getItem(position);
		if (convertView == null)
		{
			r  = LayoutInflater.from(getContext()).inflate(R.layout.row_generic_removable, null);
		}
		else
			r = convertView;

		((TextView)r.findViewById(R.id.row_txtTitle)).setText(tag);

		// A new listener is attached on every bind and replaces the old one, so a recycled row's
		// delete button removes the tag the row now shows, not the one it showed before.
		tagsList.findImageButton(r, R.id.row_btnDelete).setOnClickListener(new TagDeleteClickListener(this, tag));
		return r;
	}
}
