/*
 * Displays WebLink objects as two kinds of rows. Predefined links act as category headers, with a
 * title and an optional category icon. Other links are tappable rows that show a display title,
 * the URL and a site icon. The view type and the inflated layout both follow isPredefined, so
 * recycled views match, and isEnabled turns off the header rows.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.DVD.WebLink;
import com.fennevio.dvdprofiler.util.AppContext;

class LinkListAdapter extends ArrayAdapter
{
	final FragmentLinkList linksList;
	public LinkListAdapter(FragmentLinkList list, Context context)
	{
		super(context, 0);
		linksList = list;
	}

	@Override
	public int getItemViewType(int position)
	{
		//2 view types:  header and link row
		WebLink wl;
		wl = (WebLink)getItem(position);
		// Headers are type 0 and link rows are type 1, both below the 2 returned by
		// getViewTypeCount.
		if (wl.isPredefined)
			return 0;
		else
			return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View r;
		WebLink wl;

		wl = (WebLink)getItem(position);
		if (convertView == null)
		{
			if (wl.isPredefined)
				r  = LayoutInflater.from(getContext()).inflate(R.layout.row_generic_header_image_text, null);
			else
				r  = LayoutInflater.from(getContext()).inflate(R.layout.row_link_item, null);
		}
		else
			r = convertView;

		//Set the widget's text
		if (wl.isPredefined)
		{
			TextView txt;
			ImageView iv;
			int iconId;

			txt  = (TextView)r.findViewById(R.id.row_title);
			txt.setText(wl.title);
			iv = (ImageView)r.findViewById(R.id.row_icon);
			//Get the category icon
			iconId = wl.getCategoryIcon();
			// A negative icon id means there is no category icon, so the image is hidden.
			// Visibility is set in both cases because rows may be recycled.
			if (iconId >= 0)
			{
				iv.setImageBitmap(AppContext.getInstance2().decodeRawBitmap(iconId));
				iv.setVisibility(View.VISIBLE);
			}
			else
				iv.setVisibility(View.GONE);
		}
		else
		{
			TextView title;
			TextView details;
			ImageView imgDisclosure;
			//Web link
			imgDisclosure = (ImageView)r.findViewById(R.id.row_icon);
			title  = (TextView)r.findViewById(R.id.row_title);
			title.setText(wl.getDisplayTitle());
			details = (TextView)r.findViewById(R.id.row_details);

			//The first row shows no details and no icon
			if (position == 0)
			{
				details.setText("");
				imgDisclosure.setVisibility(View.GONE);
			}
			else
			{
				// Rows other than the first show the URL and the disclosure image.
				details.setText(wl.url);
				// On devices that are not large, the image keeps the bitmap that the layout or a
				// recycled row already gave it.
				imgDisclosure.setVisibility(View.VISIBLE);
				//Set the icon based upon the type of device that we are using
				if (AppContext.getInstance2().isLargeDevice())
					imgDisclosure.setImageBitmap(AppContext.getInstance2().decodeRawBitmap(wl.getSiteIcon()));
			}

			//If blank, hide the text
			if (details.getText().length() == 0)
				details.setVisibility(View.GONE);
			else
				details.setVisibility(View.VISIBLE);
		}

		//Return the view
		return r;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Header rows cannot be clicked.
		return !((WebLink)getItem(position)).isPredefined;
	}
}
