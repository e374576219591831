/*
 * Lists the built-in and custom media types as one group of items with cover images, and turns the
 * chosen type into a SQL test on the media type flags. load() reads database flags to drop HD-DVD
 * or Blu-ray entries that the active database lacks, and it must run before the item accessors.
 */
package com.fennevio.dvdprofiler.Model.Collection.filter;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.Collection.CoverImages;
import com.fennevio.dvdprofiler.Model.constants.SortOrder;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;

public class MediaTypeFilter extends BrowseSetting {
	private ArrayList items;
	
	@Override
	public FilterItem getItem(int itemIndex, int groupIndex) {
		return (FilterItem) items.get(itemIndex);
	}

	@Override
	public String getGroupName(int groupIndex) {
		return AppContext.getString2(R.string.media_type);
	}

	@Override
	public int getItemCount(int groupIndex) {
		return items.size();
	}

	@Override
	public SortOrder getSortOrder() {
		return SortOrder.ByTitle;
	}
	
	
	@Override
	public String getWhereClause(int itemIndex, int groupIndex) {
		FilterItem item = (FilterItem) items.get(itemIndex);
		String where = null;
		
		// Negative values are the built-in types and their combinations; any other value is used
		// as a custom media type id, so 7 gives (ZMediaTypeCustom == 7).
		switch (item.value)
		{
			case -1: // DVD
			{
				where = "(ZMediaTypeDVD == 1)";
				break;
			}
			case -2: // HD-DVD
			{
				where = "(ZMediaTypeHDDVD == 1)";
				break;
			}
			case -3: // Blu-Ray
			{
				where = "(ZMediaTypeBD == 1)";
				break;
			}
			case -4: // DVD + HDDVD
			{
				where = "((ZMediaTypeDVD == 1) AND (ZMediaTypeHDDVD == 1))";
				break;
			}
			case -5: // DVD + BR
			{
				where = "((ZMediaTypeDVD == 1) AND (ZMediaTypeBD == 1))";
				break;
			}
			default:
			{
				where = String.format("(ZMediaTypeCustom == %d)", item.value);
				break;
			}
		}
		return where;
	}

	@Override
	public boolean isGrouped() {
		return true;
	}

	@Override
	public String getKeyName() {
		return "MediaType";
	}

	@Override
	public String getTitle() {
		return AppContext.getString2(R.string.media_types);
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public void load() {
		items = new ArrayList();
		
		boolean hasHdDvd = AppContext.getActiveDatabase().hasHdDvd();
		boolean hasBluRay = AppContext.getActiveDatabase().hasBluRay();

		// Load the product media types, including the combined ones
		ArrayList<CoverImages> ct = AppContext.getActiveDatabase().getCustomMediaTypeList().items;

		for (CoverImages cover : ct) {
			// As the where clause cases show, indexes -2 and -4 involve HD-DVD and -3 and -5
			// involve Blu-ray, so these entries are skipped when the database has none of that
			// type.
			if ((cover.index == -2 || cover.index == -4) && !hasHdDvd) {
				continue;
			}
			if ((cover.index == -3 || cover.index == -5) && !hasBluRay) {
				continue;
			}
			
			// The cover index becomes the item value that getWhereClause switches on.
			FilterItem item = new FilterItem(cover.index, cover.title, cover.frontImage);
			items.add(item);
		}
	}
}
