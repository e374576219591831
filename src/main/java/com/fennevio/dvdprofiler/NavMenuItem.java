/*
 * One navigation menu row: the page it opens, its title and icon, whether it is a header, and
 * whether it is currently selected.
 */
package com.fennevio.dvdprofiler;

import android.graphics.Bitmap;

import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.NavigationPage;

class NavMenuItem {
	
	final FragmentNavMenu menu;
	public NavigationPage menuItemType;
	public CollectionType collectionType;
	public String title;
	public Bitmap icon;
	public boolean header;
	public boolean selected;
	
	public NavMenuItem(FragmentNavMenu menu, NavigationPage navigationPage, String title, Bitmap icon, boolean header) {
		this.menu = menu;
		// The constructor takes no collection type, so it starts as CollectionTypeNone and changes
		// only by setting the public field. selected starts false.
		this.collectionType = CollectionType.CollectionTypeNone;
		this.menuItemType = navigationPage;
		this.title = title;
		this.icon = icon;
		this.header = header;
	}
}
