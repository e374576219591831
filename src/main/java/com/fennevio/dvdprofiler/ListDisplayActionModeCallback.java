/*
 * Drives the contextual action bar that switches the collection list between list, details and
 * thumbnail layouts and, in list layout, chooses what subtext appears under each title. Each
 * prepare call rebuilds the menu from the fragment's current displayMode, and clicks are routed by
 * item id either to the fragment's setListDisplay or to the subtext setters. Subtext type and
 * content are written straight into the shared FragmentCollectionList fields, saved as enum
 * ordinals in preferences, and followed by refreshList. Choosing custom subtext opens a
 * single-choice dialog whose row order matches the ListDisplaySubtextContent ordinals, and
 * SubtextContentDialogListener relies on that order to map the clicked row back to a value.
 */
package com.fennevio.dvdprofiler;

import android.app.AlertDialog;

import com.actionbarsherlock.view.ActionMode;
import com.fennevio.dvdprofiler.Model.constants.ListDisplay;
import com.fennevio.dvdprofiler.Model.constants.ListDisplaySubtextContent;
import com.fennevio.dvdprofiler.Model.constants.ListDisplaySubtextType;
import com.fennevio.dvdprofiler.util.AppContext;

final class ListDisplayActionModeCallback implements ActionMode.Callback {

    /**
     * Fragment whose display fields this callback reads and overwrites; onDestroyActionMode also
     * clears its actionMode reference.
     */
    final FragmentCollectionList collectionList;

    ListDisplayActionModeCallback(FragmentCollectionList list) {
        collectionList = list;
    }

    /**
     * Maps each subtext content value to the label shown in the chooser dialog. A value with no
     * case here yields an empty string, so a new enum constant appears as a blank row until a case
     * is added.
     */
    private String getContentLabel(ListDisplaySubtextContent content) {

        switch (content) {
            case ListDisplaySubtextContentNone:
                return AppContext.getString2(R.string.none);
            case ListDisplaySubtextContentMediaTypes:
                return AppContext.getString2(R.string.media_types);
            case ListDisplaySubtextContentReleaseDate:
                return AppContext.getString2(R.string.release_date);
            case ListDisplaySubtextContentProductionYear:
                return AppContext.getString2(R.string.production_year);
            case ListDisplaySubtextContentRating:
                return AppContext.getString2(R.string.rating);
            case ListDisplaySubtextContentRuntime:
                return AppContext.getString2(R.string.run_time);
            case ListDisplaySubtextContentGenres:
                return AppContext.getString2(R.string.genres);
            case ListDisplaySubtextContentCOO:
                return AppContext.getString2(R.string.country_of_origin);
            case ListDisplaySubtextContentCollectionNumber:
                return AppContext.getString2(R.string.collection_number);
            case ListDisplaySubtextContentPurchaseDate:
                return AppContext.getString2(R.string.purchase_date);
            case ListDisplaySubtextContentReview:
                return AppContext.getString2(R.string.review);
            case ListDisplaySubtextContentLastWatched:
                return AppContext.getString2(R.string.last_watched);
            case ListDisplaySubtextContentLoanedTo:
                return AppContext.getString2(R.string.loaned_to);
            case ListDisplaySubtextContentLoanDue:
                return AppContext.getString2(R.string.loan_due);
            case ListDisplaySubtextContentPriority:
                return AppContext.getString2(R.string.wish_priority);

        }

        return "";
    }

    private void setSubtextType(ListDisplaySubtextType type) {
        collectionList.subtextType = type;
        // The ordinal is what gets persisted, so reordering ListDisplaySubtextType changes the
        // meaning of values already saved under this key.
        AppContext.setPrefInt("CLSubtextType", type.ordinal());
        collectionList.refreshList();
    }

    private void showSubtextContentDialog() {
        // Rows are filled in values() order, so row i is the constant with ordinal i. The dialog
        // listener turns the clicked index back into a constant with values()[i], and the
        // preselected row uses the same ordinal.
        String[] items = new String[ListDisplaySubtextContent.values().length];
        int index = 0;
        for (ListDisplaySubtextContent sub : ListDisplaySubtextContent.values()) {
            items[index] = getContentLabel(sub);
            index++;
        }

        new AlertDialog.Builder(collectionList.getActivity())
						   .setTitle(R.string.display)
						   .setSingleChoiceItems(items, collectionList.subtextContent.ordinal(), new SubtextContentDialogListener(this))
						   .show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, com.actionbarsherlock.view.Menu menu) {


        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        collectionList.actionMode = null;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, com.actionbarsherlock.view.MenuItem item) {
        // Ids 1 to 3 change the layout and end the mode, while ids 4 to 6 only change subtext and
        // keep the mode open. The id 0 that onPrepareActionMode gives the currently active layout
        // matches no case, so tapping it falls through to the final return and changes nothing.
        switch (item.getItemId()) {
            case 1:
            /* list */
                collectionList.setListDisplay(ListDisplay.ListDisplaySimple);
                mode.finish();
                return true;
            case 2:
            /* details */
                collectionList.setListDisplay(ListDisplay.ListDisplayDetails);
                mode.finish();
                return true;
            case 3:
            /* thumbnails */
                collectionList.setListDisplay(ListDisplay.ListDisplayThumbnails);
                mode.finish();
                return true;

		    /* subtext options */
            case 4:
            /* auto */
                setSubtextType(ListDisplaySubtextType.ListDisplaySubtextTypeAuto);
                return true;
            case 5:
            /* title only */
                setSubtextType(ListDisplaySubtextType.ListDisplaySubtextTypeNone);
                return true;
            case 6:
            /* custom */
                setSubtextType(ListDisplaySubtextType.ListDisplaySubtextTypeCustom);
                // The type is saved as custom before the dialog opens, so dismissing the dialog
                // without a choice keeps custom with the previously stored content.
                showSubtextContentDialog();
                return true;
        }

        return true;
    }


    @Override
    public boolean onPrepareActionMode(ActionMode mode, com.actionbarsherlock.view.Menu menu) {
        AppContext.logMessage("onPrepareActionMode called");
        // The menu is rebuilt from scratch on every prepare, so the highlighted icon and the
        // presence of the subtext submenu follow the current displayMode.
        menu.clear();
        if (collectionList.displayMode == ListDisplay.ListDisplaySimple) {
            // active
            menu.add(0, 0, 0, R.string.list)
			   .setIcon(R.drawable.menu_list_on);

            menu.add(0, 2, 0, R.string.details)
			   .setIcon(R.drawable.menu_details);

            menu.add(0, 3, 0, R.string.thumbnails)
			   .setIcon(R.drawable.menu_thumbs);


            // Subtext options are offered only in the simple list layout; the details and
            // thumbnails branches add no submenu.
            com.actionbarsherlock.view.SubMenu subMenu = menu.addSubMenu(R.string.show);
            subMenu.add(0, 4, 0, R.string.auto).setCheckable(true);
            subMenu.add(0, 5, 1, R.string.title_only);
            subMenu.add(0, 6, 2, R.string.custom);
        } else if (collectionList.displayMode == ListDisplay.ListDisplayDetails) {
            menu.add(0, 1, 0, R.string.list)
			   .setIcon(R.drawable.menu_list);

            menu.add(0, 0, 0, R.string.details)
			   .setIcon(R.drawable.menu_details_on);

            menu.add(0, 3, 0, R.string.thumbnails)
			   .setIcon(R.drawable.menu_thumbs);
        } else {
            // Any displayMode other than simple or details is treated as thumbnails here.
            menu.add(0, 1, 0, R.string.list)
			   .setIcon(R.drawable.menu_list);

            menu.add(0, 2, 0, R.string.details)
			   .setIcon(R.drawable.menu_details);

            menu.add(0, 0, 0, R.string.thumbnails)
			   .setIcon(R.drawable.menu_thumbs_on);
        }

        return true;
    }
}
