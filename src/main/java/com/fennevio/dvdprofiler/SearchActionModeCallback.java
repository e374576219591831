/*
 * Runs a search action mode on the collection list: the bar shows a search field whose text
 * changes go to RenameClickListener, plus a More item. Any item click resets the active filters'
 * sort to ascending with no sort order, saves them to the active filters path, and opens
 * ActivityFilters on that same file.
 */
package com.fennevio.dvdprofiler;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;

import com.actionbarsherlock.view.ActionMode;
import com.fennevio.dvdprofiler.Interface.Filters.ActivityFilters;
import com.fennevio.dvdprofiler.Model.constants.SortOrder;
import com.fennevio.dvdprofiler.util.AppContext;

import java.io.IOException;

final class SearchActionModeCallback implements ActionMode.Callback {

    final FragmentCollectionList fragment;

    SearchActionModeCallback(FragmentCollectionList list) {
        fragment = list;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, com.actionbarsherlock.view.Menu menu) {
        menu.clear();

        com.actionbarsherlock.view.MenuItem item = menu.add(0, 3, 0, R.string.search);
        item.setIcon(R.drawable.menu_search)
            .setActionView(R.layout.bar_search)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The cast requires the root of the bar_search layout to be an EditText; otherwise this
        // throws ClassCastException.
        EditText search = (EditText) item.getActionView();
        search.addTextChangedListener(new RenameClickListener(this));


        menu.add(1, 3, 0, R.string.more)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        fragment.actionMode = null;
        AppContext.checkBetaExpired(fragment.getActivity());
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, com.actionbarsherlock.view.Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, com.actionbarsherlock.view.MenuItem item) {
        // No item id or group is checked, so both the search item and More lead here. If saving
        // fails, the stack trace is printed and the filters screen still opens, reading whatever
        // the file holds.
        try {
            fragment.activeFilters.ascending = true;
            fragment.activeFilters.sortBy = SortOrder.ByNone;
            fragment.activeFilters.saveToFile(AppContext.getActiveFiltersPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        AppContext.getInstance2().flagO = false;
        Intent filtersIntent = new Intent(fragment.getActivity(), ActivityFilters.class);
        filtersIntent.putExtra("fileName", AppContext.getActiveFiltersPath());
        fragment.startActivity(filtersIntent);

        return true;
    }
}
