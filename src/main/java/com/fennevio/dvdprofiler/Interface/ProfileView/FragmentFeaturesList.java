/*
 * Builds a grouped list of a profile's special features. onStart clears the adapter, reloads the
 * profile from a cache file or by UPC when arguments are present, sets the activity title, then
 * adds rows in a fixed order. Each of the five categories gets a header row only when at least one
 * of its flags is set, followed by one row for each set flag. Without arguments the list stays
 * empty.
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

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentFeaturesList extends ListFragment
	{
	
	private String upc = null;
	
	private DVDProfile dvd = new DVDProfile();

	private void addHeader(String string)
		{
		FeatureListAdapter adapter = (FeatureListAdapter)getListAdapter();
		// Header rows pass true and -1, where feature rows pass false and a drawable id.
		FeatureItem newItem = new FeatureItem(this,true,string,-1);
		adapter.add(newItem);
		}

	private void addFeature(boolean condition, String string, int resourceId)
		{
		FeatureListAdapter adapter = (FeatureListAdapter)getListAdapter();
		
		// The check lives here so callers can list every feature of a category without their own
		// ifs.
		if (condition)
			{
			FeatureItem newItem = new FeatureItem(this,false,string,resourceId);
			adapter.add(newItem);
			}
		}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
		ListView list = (ListView)inflater.inflate(R.layout.view_list_standard,container,false);
		return list;
		}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
		{
		super.onActivityCreated(savedInstanceState);

		ListAdapter adapter = new FeatureListAdapter(this,getActivity());
		this.setListAdapter(adapter);
		}
	
	@Override
	public void onStart()
		{		
		super.onStart();
		((FeatureListAdapter)getListAdapter()).clear();
		// The clear above stops repeated starts from appending the same rows twice.
		Bundle extras = getArguments();
		
		if (extras != null)
			{			
			String cacheFileName = extras.getString("cacheFileName");
			if (!TextUtils.isEmpty(cacheFileName))
				{
				this.dvd = new DVDProfile();
				dvd.loadProfile(cacheFileName, false);
				}
			else if (extras.containsKey("UPC"))
				{
				this.upc = extras.getString("UPC");
				dvd = AppContext.getActiveDatabase().loadDvdRecord(this.upc,false);
				}
			
			// The title is set only inside the arguments branch, after the profile has been
			// loaded.
			getActivity().setTitle(dvd.formatTitle());
			
			// Each category test must name the same flags as its addFeature calls, or a header
			// could appear with no rows; with only hasBonusTrailers set, this adds "Trailers" and
			// one "Bonus Trailers" row.
			if (dvd.hasTrailer || dvd.hasBonusTrailers)
				{
				addHeader("Trailers");
				addFeature(dvd.hasTrailer, "Feature Trailers", R.drawable.feature_trailers);
				addFeature(dvd.hasBonusTrailers, "Bonus Trailers", R.drawable.feature_bonus_trailers);
				}
			
			if (dvd.hasMakingOf ||
					dvd.hasDeletedScenes ||
					dvd.hasBloopers ||
					dvd.hasStoryboards ||
					dvd.hasInterviews ||
					dvd.hasPhotoGallery ||
					dvd.hasProductionNotes)
				{
				addHeader("Behind the Scenes");
				addFeature(dvd.hasMakingOf,"Featurettes",R.drawable.feature_featurettes);
				addFeature(dvd.hasDeletedScenes,"Deleted Scenes",R.drawable.feature_deleted_scenes);
				addFeature(dvd.hasBloopers,"Bloopers",R.drawable.feature_bloopers);
				addFeature(dvd.hasStoryboards,"Storyboard Comparisons",R.drawable.feature_storyboards);
				addFeature(dvd.hasInterviews,"Interviews",R.drawable.feature_interviews);
				addFeature(dvd.hasPhotoGallery,"Gallery",R.drawable.feature_gallery);
				addFeature(dvd.hasProductionNotes,"Production Notes/Bios",R.drawable.feature_notes);
				}
			
			if (dvd.hasBluRayLive ||
					dvd.hasGame ||
					dvd.hasMultiAngle ||
					dvd.hasSceneAccess)
				{
				addHeader("Interactive");
				addFeature(dvd.hasBluRayLive, "BD-Live", R.drawable.feature_bdlive);
				addFeature(dvd.hasGame, "Interactive Games", R.drawable.feature_games);
				addFeature(dvd.hasMultiAngle, "Multi-angle", R.drawable.feature_multi_angle);
				addFeature(dvd.hasSceneAccess, "Scene Access", R.drawable.feature_scene_selection);
				}
			
			if (dvd.hasDigitalCopy ||
					dvd.hasDvdRomContent)
				{
				addHeader("Computer/Device");
				addFeature(dvd.hasDigitalCopy, "Digital Copy", R.drawable.feature_digital_copy);
				addFeature(dvd.hasDvdRomContent, "DVD-ROM Content", R.drawable.feature_dvdrom);
				}
			
			if (dvd.hasPip ||
					dvd.hasMusicVideos ||
					dvd.hasThx ||
					dvd.hasClosedCaptions)
				{
				addHeader("Audio/Video");
				addFeature(dvd.hasPip, "Picture-in-Picture", R.drawable.feature_pip);
				addFeature(dvd.hasMusicVideos, "Music Videos", R.drawable.feature_music_videos);
				addFeature(dvd.hasThx, "THX", R.drawable.feature_thx);
				addFeature(dvd.hasClosedCaptions, "Closed Captioned", R.drawable.feature_closed_captioned);
				}
			}
		}
	}
