/*
 * Turns a list of Credit objects into list rows that use one of two layouts. Unlisted credits
 * become tinted divider rows that cannot be tapped. Other credits become name rows with an
 * optional role line and an indent image. getItemViewType and getView both choose by isUnlisted,
 * so a recycled view handed back by the list already has the layout that the credit needs.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.DVD.Credit;
import com.fennevio.dvdprofiler.Model.constants.CreditDivision;

class CreditsListAdapter extends ArrayAdapter
{
	final FragmentCreditsList creditsList;
	public CreditsListAdapter(FragmentCreditsList list, Context context)
	{
		// Layout id 0 is passed because getView inflates its own rows, so the adapter's default
		// view creation is never used.
		super(context, 0);
		creditsList = list;
	}

	@Override
	public int getItemViewType(int position)
	{
		//2 view types:  Simple text, meaning an unlisted credit and something with a name and a role, or just a name
		Credit credit;
		credit = (Credit)getItem(position);
		// Divider rows are type 0 and name rows are type 1; both must stay below the 2 returned by
		// getViewTypeCount.
		if (credit.isUnlisted())
			return 0;
		else
			return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View r;
		Credit credit;

		//Get a properly initialized view
		credit = (Credit)getItem(position);
		if (convertView == null)
		{
			if (credit.isUnlisted())
				r  = LayoutInflater.from(getContext()).inflate(R.layout.row_credit_divider, null);
			else
				r  = LayoutInflater.from(getContext()).inflate(R.layout.row_credit_entry, null);
		}
		else
			r = convertView;

		//Set the widget's text
		if (credit.isUnlisted())
		{
            TextView txt  = (TextView)r.findViewById(R.id.row_title);
            // The divider background depends on the division: one tint for episode, another for
            // group, and grey for any other division.
            if (credit.division == CreditDivision.CreditDivEpisode)
                r.setBackgroundColor(Color.rgb(0x8D, 0xA9, 0xD4));
            else if (credit.division == CreditDivision.CreditDivGroup)
                r.setBackgroundColor(Color.rgb(0xAC, 0xCD, 0xCD));
            else
                r.setBackgroundColor(Color.rgb(0x9A, 0x9A, 0x9A));
            txt.setText(credit.displayName);
		}
		else
		{
			TextView txtName = (TextView)r.findViewById(R.id.row_name);
			TextView txtRole = (TextView)r.findViewById(R.id.row_role);
			ImageView iv = (ImageView)r.findViewById(R.id.row_ivIndent);

			//Set up the view
			iv.setVisibility(credit.isPrimary ? View.INVISIBLE : View.GONE);
			txtName.setText(credit.getDisplayName());
			String role = credit.getRole();
			// An empty role hides the role line. Visibility is set in both branches because a
			// recycled row may carry the other state.
			if (role.length() == 0)
				txtRole.setVisibility(View.GONE);
			else
			{
				txtRole.setVisibility(View.VISIBLE);
				txtRole.setText(role);
			}
		}

		//Return the view
		return r;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	/**
	 * Divider rows return false so they cannot be clicked; name rows are enabled.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		//Divider rows are disabled
		return !((Credit)getItem(position)).isUnlisted();
	}

}
