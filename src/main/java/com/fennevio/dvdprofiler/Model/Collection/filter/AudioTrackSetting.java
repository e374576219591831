/*
 * Lists the audio track codes present in the active database in two groups, ordinary languages
 * (group 0) and special tracks (group 1), and turns a chosen code into a SQL LIKE filter. load
 * must run before the item getters, since both lists stay null until then.
 */
package com.fennevio.dvdprofiler.Model.Collection.filter;

import com.fennevio.dvdprofiler.Model.DVD.AudioInfo;
import com.fennevio.dvdprofiler.Model.constants.SortOrder;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;
import java.util.Iterator;

public class AudioTrackSetting extends BrowseSetting {
	private ArrayList standardTracks;
	private ArrayList otherTracks;
	
	public AudioTrackSetting() {
		super();
	}
	
	
	@Override
	public FilterItem getItem(int index, int group) {
		if (group == 0) {
			return (FilterItem) standardTracks.get(index);
		}
		else {
			return (FilterItem) otherTracks.get(index);
		}
	}

	@Override
	public String getGroupName(int group) {
		if (group == 0) {
			return AppContext.getString2(R.string.languages);
		}
		else {
			return AppContext.getString2(R.string.other_content);
		}
	}

	@Override
	public int getItemCount(int group) {
		// Any group other than 0 is treated as the special-track group.
		return group == 0 ? standardTracks.size() : otherTracks.size();
	}

	@Override
	public SortOrder getSortOrder() {
		return SortOrder.ByTitle;
	}

	@Override
	public String getWhereClause(int index, int group) {
		FilterItem item;
		if (group == 0) {
			item = (FilterItem) standardTracks.get(index);
		}
		else {
			item = (FilterItem) otherTracks.get(index);
		}
		// The code is zero-padded to two digits and wrapped in wildcards, so value 5 gives
		// (ZAudioTracks LIKE '%05%').
		return String.format("(ZAudioTracks LIKE %s)", String.format("'%%%02d%%'", item.value));
	}

	@Override
	public boolean isGrouped() {
		return true;
	}

	@Override
	public String getKeyName() {
		return "AC";
	}

	@Override
	public String getTitle() {
		return AppContext.getString2(R.string.audio_tracks);
	}

	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public void load() {
		standardTracks = new ArrayList();
		otherTracks = new ArrayList();
		ArrayList tracks = AppContext.getActiveDatabase().getAudioTrackCodes();
		for (Iterator iterator = tracks.iterator(); iterator.hasNext();) {
			Integer trackValue = (Integer) iterator.next();
			// Codes are narrowed to short for the AudioInfo helpers, which give both the display
			// name and the group.
			short track = trackValue.shortValue();
			String title = AudioInfo.languageName(track);
			if (AudioInfo.isSpecialTrack(track)) {
				otherTracks.add(new FilterItem(track, title));
			}
			else {
				standardTracks.add(new FilterItem(track, title));
			}
		}
	}
}
