/*
 * Shows a profile's cast or crew credits as a list and opens a filmography when a row is tapped.
 * onActivityCreated installs the adapter. Each onStart clears it, reloads the profile from a cache
 * file or by UPC when the arguments carry one, and refills it. The showCast flag decides both
 * which list is built and which filmography query a tap runs. Crew rows get synthetic department
 * header credits wherever the department code changes, and group markers set isPrimary on the
 * credits they enclose.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fennevio.dvdprofiler.FragmentCollectionList;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.DVD.CastCredit;
import com.fennevio.dvdprofiler.Model.DVD.Credit;
import com.fennevio.dvdprofiler.Model.DVD.CrewCredit;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.constants.CreditDivision;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentCreditsList extends ListFragment
	{
	
	private String upc = null;
	/**
	 * Changes only when the arguments carry a cache file name or a UPC; otherwise the previous
	 * value, initially true, is kept.
	 */
	private boolean showCast = true;
	
	/**
	 * Starts as an empty profile so onStart can iterate its lists even when no arguments load one.
	 */
	private DVDProfile dvd = new DVDProfile();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
		ListView list = (ListView)inflater.inflate(R.layout.view_list_standard,container,false);
		return list;
		}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
		{
		CreditsListAdapter adapter = (CreditsListAdapter)this.getListAdapter();
		// The position indexes the adapter's rows, which in crew mode include the department
		// header credits built in onStart.
		Credit curCredit = (Credit)adapter.getItem(position);
		openFilmography(curCredit);
		}
	
	public void openFilmography(Credit curCredit)
		{
		String filmography;
		
		// Cast and crew filmographies are queried separately, matching the list the fragment is
		// currently showing.
		if (this.showCast)
			{
			filmography = AppContext.getActiveDatabase().getCastFilmography(curCredit);
			}
		else
			filmography = AppContext.getActiveDatabase().getCrewFilmography(curCredit);
		
		Bundle args = new Bundle(); 
		args.putString("FilmographyUPCList", filmography);
		args.putString("GivenName",curCredit.firstName);
		args.putString("SurName",curCredit.lastName);
		args.putBoolean("isCast", this.showCast);
		
		FragmentCollectionList splash = new FragmentCollectionList();
		splash.setArguments(args);
		AppContext.replaceFragment(this, splash);	
		}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
		{
		super.onActivityCreated(savedInstanceState);

		// Created here, before onStart, because onStart casts getListAdapter to CreditsListAdapter
		// and clears it on every start.
		ListAdapter adapter = new CreditsListAdapter(this,getActivity());
		this.setListAdapter(adapter);
		}
	
	@Override
	public void onStart()
		{		
		super.onStart();
		CreditsListAdapter adapter = (CreditsListAdapter)getListAdapter();
		adapter.clear();
		Bundle extras = getArguments();
		
		if (extras != null)
			{
			String cacheFileName = extras.getString("cacheFileName");
			// A cache file name wins over a UPC when both are present.
			if (!TextUtils.isEmpty(cacheFileName))
				{
				this.dvd = new DVDProfile();
				dvd.loadProfile(cacheFileName, false);
				showCast = extras.getBoolean("ShowCast");
				}
			else if (extras.containsKey("UPC"))
				{
				this.upc = extras.getString("UPC");
				dvd = AppContext.getActiveDatabase().loadDvdRecord(this.upc,false);
				showCast = extras.getBoolean("ShowCast");
				}
			}
		
		if (showCast)
			{
			// Credits between a group marker and its end marker get isPrimary true; for Group, A,
			// B, EndGroup, C, A and B get true and C gets false. An episode marker also resets the
			// style.
			boolean newLineStyle = false;
			for (CastCredit curCredit : dvd.cast)
				{
				switch (curCredit.division)
					{
					case CreditDivEpisode:
						newLineStyle = false;
						break;
					case CreditDivGroup:
						newLineStyle = true;
						break;
					case CreditDivEndGroup:
						newLineStyle = false;
						break;
					default:
						curCredit.isPrimary = newLineStyle;
						break;
					}
				
				// End-group markers are dropped from the cast rows, while episode and group
				// markers are still shown.
				if (curCredit.division != CreditDivision.CreditDivEndGroup)
			
					adapter.add(curCredit);
				}			
			}
		else
			{
			// -1 lets the first non-episode credit with any other department code get a header.
			short lastCode = -1;
			boolean newLineStyle = false;
			
			for (CrewCredit curCredit : dvd.crew)
				{
				
				// Episode markers never get a department header of their own.
				if (curCredit.division != CreditDivision.CreditDivEpisode)
					{
					// insert a department header whenever the department changes
					if (curCredit.departmentCode != lastCode)
						{
						lastCode = curCredit.departmentCode;
						newLineStyle = false;
						
						CrewCredit departmentCredit = new CrewCredit();
						departmentCredit.displayName = CrewCredit.getDepartmentName(lastCode);
						departmentCredit.division = CreditDivision.CreditDivCrewCategory;
						
						adapter.add(departmentCredit);
						}
					}

				switch (curCredit.division)
					{
					case CreditDivEpisode:
						// Resetting lastCode repeats headers per episode: Directing, Episode,
						// Directing yields two Directing headers.
						lastCode = -1;
						newLineStyle = false;
						break;
					case CreditDivGroup:
						newLineStyle = true;
						break;
					case CreditDivEndGroup:
						newLineStyle = false;
						break;
					default:
						curCredit.isPrimary = newLineStyle;
						break;
					}
				
				// Unlike the cast list, every crew entry is added, end-group markers included,
				// after any header inserted above.
				adapter.add(curCredit);
				}
			}
		}
	}
