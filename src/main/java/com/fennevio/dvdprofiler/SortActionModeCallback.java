/*
 * Runs a sort action mode for the collection list. A submenu titled with the current sort order
 * lists the sort keys that fit the collection's type and show flags, and an always-visible icon
 * shows the sort direction and toggles it. Group ids keep the two kinds of item apart: group 1
 * items use a SortOrder ordinal as their id, and group 2 holds the direction toggle. A click in
 * either group calls the fragment's sortBy and ends the mode.
 */
package com.fennevio.dvdprofiler;

import android.view.MenuItem;

import com.actionbarsherlock.view.ActionMode;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.SortOrder;
import com.fennevio.dvdprofiler.Model.sync.CollectionSync;

final class SortActionModeCallback implements ActionMode.Callback {

    final FragmentCollectionList fragment;

    SortActionModeCallback(FragmentCollectionList list) {
        fragment = list;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, com.actionbarsherlock.view.Menu menu) {
        menu.clear();
        com.actionbarsherlock.view.SubMenu subMenu = menu.addSubMenu(CollectionSync.getSortOrderTitle(fragment.sortOrder));
        // Using the ordinal as the item id lets onActionItemClicked recover the constant with
        // values()[id]. Item ids may therefore repeat the direction item's id 0, and the group ids
        // tell them apart.
        subMenu.add(1, SortOrder.ByTitle.ordinal(), 0, R.string.title);
        subMenu.add(1, SortOrder.ByMediaType.ordinal(), 0, R.string.media_type);

        subMenu.add(1, SortOrder.ByReleaseDate.ordinal(), 0, R.string.release_date);
        subMenu.add(1, SortOrder.ByProdYear.ordinal(), 0, R.string.production_year);
        subMenu.add(1, SortOrder.ByRating.ordinal(), 0, R.string.rating);
        subMenu.add(1, SortOrder.ByRuntime.ordinal(), 0, R.string.runtime);
        subMenu.add(1, SortOrder.ByGenre.ordinal(), 0, R.string.genres);
        subMenu.add(1, SortOrder.ByCOO.ordinal(), 0, R.string.country_of_origin);

        // The conditional keys below depend on the collection type and show flags. For example, a
        // wish-list collection with no show flags set gets none of collection number, purchase
        // date or last watched, but does get wish priority.
        if (fragment.getCollectionSettings().type.equals(CollectionType.CollectionTypeNone) ||
			   fragment.getCollectionSettings().type.equals(CollectionType.CollectionTypeOwned) ||
			   fragment.getCollectionSettings().showWishList || fragment.getCollectionSettings().showOwned) {
            subMenu.add(1, SortOrder.ByCollectionNumber.ordinal(), 0, R.string.collection_number);
        }

        if (fragment.getCollectionSettings().type.equals(CollectionType.CollectionTypeNone) ||
			   fragment.getCollectionSettings().type.equals(CollectionType.CollectionTypeOwned) ||
			   fragment.getCollectionSettings().type.equals(CollectionType.CollectionTypeOrdered) ||
			   fragment.getCollectionSettings().showWishList || fragment.getCollectionSettings().showOrdered) {
            subMenu.add(1, SortOrder.ByPurchaseDate.ordinal(), 0, R.string.purchase_date);
        }

        subMenu.add(1, SortOrder.ByReview.ordinal(), 0, R.string.review);

        if (fragment.getCollectionSettings().type.equals(CollectionType.CollectionTypeNone) ||
			   fragment.getCollectionSettings().type.equals(CollectionType.CollectionTypeOwned) ||
			   fragment.getCollectionSettings().showWishList) {
            subMenu.add(1, SortOrder.ByLastWatched.ordinal(), 0, R.string.last_watched);
        }

        if (fragment.getCollectionSettings().type.equals(CollectionType.CollectionTypeNone) ||
			   fragment.getCollectionSettings().type.equals(CollectionType.CollectionTypeWishList)) {
            subMenu.add(1, SortOrder.ByPriority.ordinal(), 0, R.string.wish_priority);
        }

        subMenu.add(1, SortOrder.ByRandom.ordinal(), 0, R.string.random_order);

	    /* ascending/descending */
        int direction;
        if (fragment.sortAscending) {
            direction = R.drawable.menu_ascending;
        } else {
            direction = R.drawable.menu_descending;
        }
        // The title is empty, so only the ascending or descending icon identifies this item.
        menu.add(2, 0, 0, "")
			   .setIcon(direction)
			   .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        fragment.actionMode = null;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, com.actionbarsherlock.view.MenuItem item) {

        // Groups other than 1 and 2, such as the submenu header, fall through: nothing changes and
        // the mode stays open.
        if (item.getGroupId() == 2) {
            /* ascending / descending */
            fragment.sortBy(fragment.sortOrder, !fragment.sortAscending);
            mode.finish();
        } else if (item.getGroupId() == 1) {
            fragment.sortBy(SortOrder.values()[item.getItemId()], fragment.sortAscending);
            mode.finish();
        }

        return true;
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, com.actionbarsherlock.view.Menu menu) {
        return true;
    }
}
