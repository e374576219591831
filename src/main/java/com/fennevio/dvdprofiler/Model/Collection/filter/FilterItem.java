package com.fennevio.dvdprofiler.Model.Collection.filter;

import android.graphics.Bitmap;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.constants.CategorySubchoice;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;

/**
 * A single entry of a browse setting. Values are interpreted by the subclass of BrowseSetting
 * the item belongs to (e.g. a media type, a production year or a collection status).
 */
public class FilterItem {
	public int index;
	public int value; // a number used in a SQL query to filter items matching this choice
	public int count; // second number used by some filters (e.g. rating system or variant)
	public int order;
	public int imageId = -1; // raw image resource decoded when no bitmap is set
	public Bitmap bitmap = null;
	
	public String label;
	public String prefKey; // for items that store a pref with a value (e.g. days back)
	
	public boolean selected = false;
	
	public CategorySubchoice subchoice; // modifies behavior (e.g. to allow searching for subitems of a selected tag)
	
	public FilterItem(int anInt, int count, String value) {
		this.value = anInt;
		this.count = count;
		this.label = value;
	}
	
	public FilterItem(int anInt, String value) {
		this.value = anInt;
		this.label = value;
	}
	
	public FilterItem(int anInt, String value, Bitmap bitmap) {
		this.value = anInt;
		this.label = value;
		this.bitmap = bitmap;
	}
	
	public FilterItem(int anInt, String label, CategorySubchoice subchoice) {
		this.value = anInt;
		this.label = label;
		this.subchoice = subchoice;
	}

	public FilterItem(String value) {
		this.label = value;
		selected = true;
	}
	

	/**
	 * Labels must stay in the order of the indices that getDaysBack maps to day counts.
	 */
	public static void addRangeLabels(ArrayList items, CategorySubchoice subchoice) {
		
		switch (subchoice) {
			case CategorySubchoiceDateRangeLow:
				items.add(AppContext.getString2(R.string.last_seven_days));
				items.add(AppContext.getString2(R.string.last_two_weeks));
				items.add(AppContext.getString2(R.string.last_30_days));
				items.add(AppContext.getString2(R.string.last_60_days));
				items.add(AppContext.getString2(R.string.last_90_days));			
				items.add(AppContext.getString2(R.string.last_six_months));
				items.add(AppContext.getString2(R.string.last_12_months));
				break;
				
			case CategorySubchoiceDateRangeHigh:
				items.add(AppContext.getString2(R.string.last_90_days));			
				items.add(AppContext.getString2(R.string.last_six_months));
				items.add(AppContext.getString2(R.string.last_12_months));
				items.add(AppContext.getString2(R.string.last_two_years));
				items.add(AppContext.getString2(R.string.last_three_years));
				items.add(AppContext.getString2(R.string.last_four_years));
				items.add(AppContext.getString2(R.string.last_five_years));			
				break;

			default:
				break;
		}
	}

	/**
	 * Turns the stored range index into days; a missing preference gives index 3 and an unknown
	 * one falls to the default case.
	 */
	public int getDaysBack() {
		int days;
		// Throws if subchoice is null, so only call this on items built with a range subchoice.
		if (subchoice.equals(CategorySubchoice.CategorySubchoiceDateRangeLow)) {
			// With no stored value, index 3 gives 60 days here.
			switch (getStoredValue(3))
			{
				case 0:
					days = 7; // week
					break;
				case 1:
					days = 14; // two weeks
					break;
				default:
				case 2:
					days = 30;
					break;
				case 3:
					days = 60;
					break;
				case 4:
					days = 90; // 3 months
					break;
				case 5:
					days = 182; 
					break;
				case 6:
					days = 365;
					break;

			}
			
		} else {
			// With no stored value, index 3 gives 730 days here.
			switch (getStoredValue(3))
			{
			case 0:
				days = 90; // 3 months
				break;
			case 1:
				days = 182; // 6 months 
				break;
			default:
			case 2:
				days = 365;
				break;
			case 3:
				days = 730;
				break;
			case 4:
				days = 1095;
				break;
			case 5:
				days = 1460; // 4 years
				break;
			case 6:
				days = 1825;
				break;

		}
		}
		return days;

	}

	public int getStoredValue(int defVal) {
		return AppContext.getPrefInt(prefKey, defVal);
	}


	public Bitmap getBitmap() {
		// A set bitmap wins; otherwise a non-negative imageId is decoded on each call.
		return bitmap != null ? 
				bitmap : 
				(imageId >= 0 ? AppContext.getInstance2().decodeRawBitmap(imageId) : null);
		
	}

}
