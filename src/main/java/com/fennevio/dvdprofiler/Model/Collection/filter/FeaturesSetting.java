/*
 * Browse setting for disc features, arranged in five fixed groups (trailers, behind the scenes,
 * interactive, computer/device, audio/video). Each item pairs a numeric feature code with a
 * localized label and an icon. All items are built in the constructor, so load is not overridden
 * and the setting can be used right after construction. A chosen item becomes a LIKE clause on the
 * features column, keyed by its two-digit code.
 */
package com.fennevio.dvdprofiler.Model.Collection.filter;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;

public class FeaturesSetting extends BrowseSetting {
	ArrayList trailers;
	ArrayList behindTheScenes;
	ArrayList interactive;
	ArrayList computerDevice;
	ArrayList audioVideo;

	/**
	 * The AppContext instance must be ready, since every item reads a string resource and decodes
	 * a bitmap here; each new instance decodes nineteen bitmaps.
	 */
	public FeaturesSetting() {
		super();
		// Within each group the list order is the display order, not the code order; each code
		// from 1 to 19 appears exactly once across the groups.
		trailers = new ArrayList();
		trailers.add(new FilterItem(3, AppContext.getString2(R.string.feature_trailers), AppContext.getInstance2().decodeRawBitmap(R.drawable.feature_trailers)));
		trailers.add(new FilterItem(4, AppContext.getString2(R.string.bonus_trailers), AppContext.getInstance2().decodeRawBitmap(R.drawable.feature_bonus_trailers)));
		behindTheScenes = new ArrayList();
		behindTheScenes.add(new FilterItem(5, AppContext.getString2(R.string.featurettes), AppContext.getInstance2().decodeRawBitmap(R.drawable.feature_featurettes)));
		behindTheScenes.add(new FilterItem(1, AppContext.getString2(R.string.deleted_scenes), AppContext.getInstance2().decodeRawBitmap(R.drawable.feature_deleted_scenes)));
		behindTheScenes.add(new FilterItem(2, AppContext.getString2(R.string.outtakes_bloopers), AppContext.getInstance2().decodeRawBitmap(R.drawable.feature_bloopers)));
		behindTheScenes.add(new FilterItem(8, AppContext.getString2(R.string.storyboard_comparisons), AppContext.getInstance2().decodeRawBitmap(R.drawable.feature_storyboards)));
		behindTheScenes.add(new FilterItem(7, AppContext.getString2(R.string.interviews), AppContext.getInstance2().decodeRawBitmap(R.drawable.feature_interviews)));
		behindTheScenes.add(new FilterItem(9, AppContext.getString2(R.string.gallery), AppContext.getInstance2().decodeRawBitmap(R.drawable.feature_gallery)));
		behindTheScenes.add(new FilterItem(6, AppContext.getString2(R.string.production_notes_bios), AppContext.getInstance2().decodeRawBitmap(R.drawable.feature_notes)));
		interactive = new ArrayList();
		interactive.add(new FilterItem(13, AppContext.getString2(R.string.bd_live), AppContext.getInstance2().decodeRawBitmap(R.drawable.feature_bdlive)));
		interactive.add(new FilterItem(11, AppContext.getString2(R.string.interactive_games), AppContext.getInstance2().decodeRawBitmap(R.drawable.feature_games)));
		interactive.add(new FilterItem(12, AppContext.getString2(R.string.multi_angle), AppContext.getInstance2().decodeRawBitmap(R.drawable.feature_multi_angle)));
		interactive.add(new FilterItem(10, AppContext.getString2(R.string.scene_access), AppContext.getInstance2().decodeRawBitmap(R.drawable.feature_music_videos)));
		computerDevice = new ArrayList();
		computerDevice.add(new FilterItem(14, AppContext.getString2(R.string.digital_copy), AppContext.getInstance2().decodeRawBitmap(R.drawable.feature_digital_copy)));
		computerDevice.add(new FilterItem(15, AppContext.getString2(R.string.dvd_rom_content), AppContext.getInstance2().decodeRawBitmap(R.drawable.feature_dvdrom)));
		audioVideo = new ArrayList();
		audioVideo.add(new FilterItem(19, AppContext.getString2(R.string.picture_in_picture), AppContext.getInstance2().decodeRawBitmap(R.drawable.feature_pip)));
		audioVideo.add(new FilterItem(18, AppContext.getString2(R.string.music_videos), AppContext.getInstance2().decodeRawBitmap(R.drawable.feature_music_videos)));
		audioVideo.add(new FilterItem(17, AppContext.getString2(R.string.thx), AppContext.getInstance2().decodeRawBitmap(R.drawable.feature_thx)));
		audioVideo.add(new FilterItem(16, AppContext.getString2(R.string.closed_captioned), AppContext.getInstance2().decodeRawBitmap(R.drawable.feature_closed_captioned)));
	}

	/**
	 * Group indexes 0 to 4 select the lists in declaration order. Any other index returns null, so
	 * getItem and getItemCount then throw NullPointerException.
	 */
	private ArrayList getList(int groupIndex) {
		ArrayList list = null;
		switch (groupIndex) {
		case 0:
			list = trailers;
			break;
		case 1:
			list = behindTheScenes ;
			break;
		case 2:
			list = interactive;
			break;
		case 3:
			list = computerDevice;
			break;
		case 4:
			list = audioVideo;
			break;
		}
		return list;
	}

	@Override
	public FilterItem getItem(int index, int group) {
		return (FilterItem) getList(group).get(index);
	}


	@Override
	public String getGroupName(int group) {
		// Returns null for a group outside 0 to 4, as getList does.
		String name = null;
		switch (group) {
		case 0:
			name = AppContext.getString2(R.string.trailers);
			break;
		case 1:
			name = AppContext.getString2(R.string.behind_the_scenes);
			break;
		case 2:
			name = AppContext.getString2(R.string.interactive);
			break;
		case 3:
			name = AppContext.getString2(R.string.computer_device);
			break;
		case 4:
			name = AppContext.getString2(R.string.audio_video);
			break;
		}
		return name;
	}


	@Override
	public int getItemCount(int group) {
		return getList(group).size();
	}

	@Override
	public String getWhereClause(int index, int group) {
		FilterItem item = getItem(index,group);
		// The code is padded to two digits and followed by a semicolon, so value 3 gives
		// (ZFeatures LIKE '%03;%') and value 13 gives (ZFeatures LIKE '%13;%').
		return String.format("(ZFeatures LIKE '%%%02d;%%')", item.value);
	}

	

	/**
	 * Must stay equal to the key that BrowseSetting.create checks, so a stored key rebuilds this
	 * setting.
	 */
	@Override
	public String getKeyName() {
		return "Features";
	}

	@Override
	public String getTitle() {
		return AppContext.getString2(R.string.features);
	}

	@Override
	public int getGroupCount() {
		// Must agree with the cases in getList and getGroupName; adding a group means changing all
		// three.
		return 5;
	}


}
