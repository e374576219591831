package com.fennevio.dvdprofiler;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;

import com.actionbarsherlock.a.a;
import com.fennevio.dvdprofiler.Interface.Filters.ActivityFilters;
import com.fennevio.dvdprofiler.Model.constants.SortOrder;
import com.fennevio.dvdprofiler.util.AppContext;

import java.io.IOException;

/**
 * Action mode with a live search field. Selecting any of its items resets sorting and opens the
 * filters screen.
 */
final class SearchActionModeCallback implements com.actionbarsherlock.a.b {

    final FragmentCollectionList fragment;

    SearchActionModeCallback(FragmentCollectionList list) {
        fragment = list;
    }

    @Override
    public boolean b(a mode, com.actionbarsherlock.a.f menu) {
        // Cleared on each prepare, so a new text listener is attached to a fresh field each time.
        menu.b();

        com.actionbarsherlock.a.h item = menu.a(0, 3, 0, R.string.search);
        item.a(R.drawable.menu_search)
            .c(R.layout.bar_search)
            .b(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The action view comes from R.layout.bar_search, so its root must be an EditText for this
        // cast.
        EditText search = (EditText) item.h();
        search.addTextChangedListener(new RenameClickListener(this));


        menu.a(1, 3, 0, R.string.more)
            .b(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public void a(a mode) {
        fragment.actionMode = null;
        AppContext.checkBetaExpired(fragment.l());
    }

    @Override
    public boolean a(a mode, com.actionbarsherlock.a.f menu) {
        return true;
    }

    /**
     * The item is not inspected: both entries share id 3, and either one leads here.
     */
    @Override
    public boolean a(a mode, com.actionbarsherlock.a.h item) {
        try {
            // The sort is reset to none and ascending before saving, so the filters screen starts
            // from an unsorted file.
            fragment.activeFilters.sortAscending = true;
            fragment.activeFilters.sortOrder = SortOrder.ByNone;
            fragment.activeFilters.save(AppContext.getActiveFiltersPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        AppContext.getInstance2().flagO = false;
        Intent filtersIntent = new Intent(fragment.l(), ActivityFilters.class);
        filtersIntent.putExtra("fileName", AppContext.getActiveFiltersPath());
        fragment.a(filtersIntent);

        return true;
    }
}
