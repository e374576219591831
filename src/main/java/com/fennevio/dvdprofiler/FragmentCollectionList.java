/*
 * Lists the profiles of one source and reloads them in the background each time a setting changes.
 * onCreate turns the arguments and saved preferences into the collection type, display mode, sort
 * and, for a filmography, a credit whose names give the title; it then reads the active filters.
 * onActivityCreated wires the list and the grid and makes the first load. refreshList packs the
 * fields into a CollectionQuery and hands it to CollectionListLoader, and buildQuery turns such a
 * query into SQL with its parameters. The sort, display and search action modes call sortBy,
 * setListDisplay and setSearchText, and each of these ends in refreshList, so the shared fields
 * must be set before that call.
 */
package com.fennevio.dvdprofiler;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fennevio.dvdprofiler.Interface.ProfileView.FragmentProfileView;
import com.fennevio.dvdprofiler.Model.Collection.CollectionCategory;
import com.fennevio.dvdprofiler.Model.Collection.CollectionFilter;
import com.fennevio.dvdprofiler.Model.Collection.CollectionFilter2;
import com.fennevio.dvdprofiler.Model.Collection.CollectionListEntry;
import com.fennevio.dvdprofiler.Model.Collection.CollectionQuery;
import com.fennevio.dvdprofiler.Model.DVD.CastCredit;
import com.fennevio.dvdprofiler.Model.DVD.Credit;
import com.fennevio.dvdprofiler.Model.DVD.CrewCredit;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.constants.CollectionFilterComparison;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.ListDisplay;
import com.fennevio.dvdprofiler.Model.constants.ListDisplaySubtextContent;
import com.fennevio.dvdprofiler.Model.constants.ListDisplaySubtextType;
import com.fennevio.dvdprofiler.Model.constants.SortOrder;
import com.fennevio.dvdprofiler.VisualComponents.RootListFragment;
import com.fennevio.dvdprofiler.util.AppContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Collection list screen: the profiles of one category ("CT"), of a box set ("parentUPC"), of a
 * filmography ("FilmographyUPCList") or of a browse value ("IsBrowsing"), shown as a simple list,
 * a details list or a thumbnail grid. Its menu starts the sort, display and search action modes.
 */
public class FragmentCollectionList extends RootListFragment {
    /**
     * Decides whether listView or thumbnailGrid is shown; onCreate replaces this default with the
     * saved preference.
     */
    ListDisplay displayMode = ListDisplay.ListDisplaySimple;
    ListDisplaySubtextType subtextType = ListDisplaySubtextType.ListDisplaySubtextTypeAuto;
    ListDisplaySubtextContent subtextContent = ListDisplaySubtextContent.ListDisplaySubtextContentNone;
    /**
     * Null while no action mode is open; onOptionsItemSelected starts a new mode only while it is
     * null.
     */
    ActionMode actionMode = null;
    SortOrder sortOrder = SortOrder.ByTitle;
    boolean sortAscending = true;
    /**
     * Its items become the filters of every query, and onResume reads its sortBy after the filters
     * screen saves.
     */
    CollectionFilter2 activeFilters = new CollectionFilter2();
    CollectionListAdapter listAdapter;
    ListView listView;
    GridView thumbnailGrid;
    /**
     * Replaced in onActivityCreated by a value worked out from the screen width.
     */
    int columnCount = 3;
    Bitmap placeholderCover;
    CoverLoader coverLoader = new CoverLoader(this);
    boolean showFilmRole = false;
    /**
     * Emptied at the start of every refreshList, so whatever it holds belongs to one load only.
     */
    HashMap creditCache = new HashMap();
    /**
     * Non-null only for a filmography; its names become the title.
     */
    Credit creditFilter = null;
    private CollectionType collectionType = CollectionType.CollectionTypeNone;
    private String searchText = "";
    /**
     * The background load in progress, or null before the first refresh.
     */
    private CollectionListLoader loader = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // CT holds an enum ordinal; when it is missing, CollectionTypeNone is used, which
        // buildQuery reads as every type above zero.
        collectionType = CollectionType.values()[args.getInt("CT", CollectionType.CollectionTypeNone.ordinal())];
        // The layout and subtext choices are kept in the preferences the action modes write.
        displayMode = ListDisplay.values()[AppContext.getPrefInt("CLListDisplay", ListDisplay.ListDisplaySimple.ordinal())];
        // Both subtext preferences fall back to ordinal 0 when nothing has been saved.
        subtextType = ListDisplaySubtextType.values()[AppContext.getPrefInt("CLSubtextType", 0)];
        subtextContent = ListDisplaySubtextContent.values()[AppContext.getPrefInt("CLSubtextContentType", 0)];
        // A browse list sorts as its arguments say and ignores the category's saved sort; a
        // missing BrowseDefaultSort reads as 0, so the first SortOrder is used.
        if (args.getBoolean("IsBrowsing")) {
            sortOrder = SortOrder.values()[args.getInt("BrowseDefaultSort")];
            sortAscending = args.getBoolean("BrowseDefaultSortAsc");
        } else {
            // getCollectionSettings falls back to the All category, so this never needs a null
            // check.
            sortOrder = getCollectionSettings().sortBy;
            sortAscending = getCollectionSettings().ascending;
        }
        if (args.containsKey("FilmographyUPCList")) {
            // A filmography shows each profile's role of this person, which the details rows hold.
            showFilmRole = true;
            // Only the two names are set, which is all getTitle reads through getFullName.
            creditFilter = args.getBoolean("isCast") ? new CastCredit() : new CrewCredit();
            creditFilter.firstName = args.getString("GivenName");
            creditFilter.lastName = args.getString("SurName");
            // This overrides the saved display choice for this list only and is not written back
            // to the preference.
            displayMode = ListDisplay.ListDisplayDetails;
        }
        // The filters are read before the first load, so that load already applies them.
        loadActiveFilters();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_collection_list, container, false);
        // Only the grid is found here; the list view is taken through getListView once the
        // activity exists.
        thumbnailGrid = (GridView) view.findViewById(R.id.gvThumbnails);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both views get click listeners, so a tap works in any display mode.
        listView = getListView();
        listView.setOnItemClickListener(new CollectionListClickListener(this));
        thumbnailGrid.setOnItemClickListener(new CollectionListItemClickListener(this));
        // Decoded once and kept on the fragment for the rows of this list.
        placeholderCover = AppContext.getInstance2().decodeRawBitmap(R.drawable.cover_blank);
        // About one column per 110dp of screen width, at least three.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // For example, 720 pixels wide at density 2 gives 720 / 220 = 3.27, cut to 3; 1080 pixels
        // at density 2 gives 4.9, cut to 4.
        columnCount = Math.max(3, (int) (metrics.widthPixels / (110 * metrics.density)));
        thumbnailGrid.setNumColumns(columnCount);
        // The title is set before loading, and getTitle may itself read a profile from the
        // database.
        getActivity().setTitle(getTitle());
        // This is the first load; refreshList needs both listView and thumbnailGrid, and they are
        // set only from here on.
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // flagO is raised when the filters screen saved new active filters.
        if (AppContext.getInstance2().flagO) {
            // The flag is cleared first, so one save causes one reload.
            AppContext.getInstance2().flagO = false;
            loadActiveFilters();
            // A filter set loaded there may bring its own sort order.
            if (activeFilters.sortBy != SortOrder.ByNone) {
                // sortBy calls refreshList itself, so each branch reloads exactly once.
                sortBy(activeFilters.sortBy, activeFilters.ascending);
            } else {
                refreshList();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (loader != null) {
            // A running load is cancelled along with the views it would fill.
            loader.cancel(true);
        }
        // An open action mode would act on this list after it is gone.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item ids 1, 2 and 3 are the cases in onOptionsItemSelected; the icons show the current
        // state, and sortBy and setListDisplay invalidate the menu so these icons are rebuilt.
        menu.add(0, 1, 0, R.string.sort_order)
                .setIcon(sortAscending ? R.drawable.menu_ascending : R.drawable.menu_descending)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 2, 0, R.string.display)
                .setIcon(displayMode == ListDisplay.ListDisplayThumbnails ? R.drawable.menu_thumbs : (displayMode == ListDisplay.ListDisplaySimple ? R.drawable.menu_list : R.drawable.menu_details))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 3, 0, R.string.search)
                .setIcon(R.drawable.menu_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionMode.Callback callback;
        switch (item.getItemId()) {
            case 1:
                callback = new SortActionModeCallback(this);
                break;
            case 2:
                callback = new ListDisplayActionModeCallback(this);
                break;
            case 3:
                callback = new SearchActionModeCallback(this);
                break;
            default:
                // Ids other than the three added here go to the default handling.
                return super.onOptionsItemSelected(item);
        }
        // One mode at a time; each callback clears actionMode when its mode ends.
        if (actionMode == null) {
            // While a mode is open, a second tap on any of the three items is used up but starts
            // nothing.
            actionMode = getSherlockActivity().startActionMode(callback);
        }
        return true;
    }

    /**
     * The first match wins: filmography, then browse, then box set, and otherwise the category
     * label.
     */
    private String getTitle() {
        Bundle args = getArguments();
        if (args.containsKey("FilmographyUPCList")) {
            return creditFilter.getFullName();
        }
        if (args.getBoolean("IsBrowsing")) {
            return args.getString("BrowseTitle");
        }
        if (args.containsKey("parentUPC")) {
            // A box set's list is titled with the title of the set's own profile.
            return AppContext.getActiveDatabase().loadDvd(args.getString("parentUPC")).formatTitle();
        }
        return getCollectionSettings().label;
    }

    /**
     * The category shown, or the All category when its type has none.
     */
    CollectionCategory getCollectionSettings() {
        // findCategory may return null for a type with no category of its own, such as
        // CollectionTypeNone.
        CollectionCategory category = AppContext.getActiveCollection().findCategory(collectionType);
        return category == null ? AppContext.getActiveCollection().getAllCategory() : category;
    }

    SortOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * A category list keeps its sort in the category options, so it comes back next time.
     */
    void sortBy(SortOrder order, boolean ascending) {
        // The new order takes effect even when it is not saved, as in browse, filmography and
        // box-set lists.
        sortOrder = order;
        sortAscending = ascending;
        Bundle args = getArguments();
        // A box-set list also carries CT (as CollectionTypeNone, see onBoxSetClick), so parentUPC
        // is excluded to keep it from overwriting the sort of the category found for None.
        if (args.containsKey("CT") && !args.containsKey("parentUPC")) {
            getCollectionSettings().sortBy = order;
            getCollectionSettings().ascending = ascending;
            AppContext.saveOptions();
        }
        refreshList();
        // The menu is rebuilt so the sort icon follows the new direction.
        getSherlockActivity().supportInvalidateOptionsMenu();
    }

    void setListDisplay(ListDisplay mode) {
        displayMode = mode;
        // The same key that onCreate reads, so the choice also applies to lists opened later.
        AppContext.setPrefInt("CLListDisplay", mode.ordinal());
        refreshList();
        getSherlockActivity().supportInvalidateOptionsMenu();
    }

    void setSearchText(String text) {
        // Search text is not saved, so a newly opened list starts with no search.
        searchText = text;
        refreshList();
    }

    /**
     * Shows the loading row, then loads the list again in the background.
     */
    void refreshList() {
        if (loader != null) {
            // An earlier load is cancelled before the new query starts.
            loader.cancel(true);
        }
        // Only one of the two views is visible; the loading adapter goes onto the visible one.
        boolean thumbnails = displayMode.equals(ListDisplay.ListDisplayThumbnails);
        listView.setVisibility(thumbnails ? View.GONE : View.VISIBLE);
        thumbnailGrid.setVisibility(thumbnails ? View.VISIBLE : View.GONE);
        CollectionListAdapter loading = new CollectionListAdapter(this, getActivity());
        // A single loading entry shows right away, until the loader's results arrive.
        loading.add(new CollectionListEntry(true));
        ((AbsListView) (thumbnails ? thumbnailGrid : listView)).setAdapter(loading);
        creditCache.clear();

        Bundle args = getArguments();
        CollectionQuery query = new CollectionQuery();
        query.collectionType = collectionType;
        // Each of these is null when its key is absent; buildQuery takes the first non-null one,
        // in the order filmography, box set, browse.
        query.parentUpc = args.getString("parentUPC");
        query.browseFilter = args.getString("BrowseFilter");
        query.filmographyUpcs = args.getString("FilmographyUPCList");
        query.searchText = searchText;
        // The query refers to the same items list as activeFilters rather than a copy.
        query.filters = activeFilters.items;
        query.sortOrder = sortOrder;
        query.ascending = sortAscending;
        // A new loader for each refresh, with the reference kept so the next refresh or
        // onDestroyView can cancel it.
        loader = new CollectionListLoader(this);
        // The array itself is passed, so the loader receives a CollectionQuery[].
        loader.execute(new CollectionQuery[] { query });
    }

    private void loadActiveFilters() {
        // With no file, activeFilters keeps what it already held; a read error is only logged.
        File file = new File(AppContext.getActiveFiltersPath());
        if (file.exists()) {
            try {
                activeFilters.loadFromFile(file.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the list query. Columns: 0 profile id, 1 count, 2 on the sort key (ByRating: rating
     * system, age and variant in 2 to 4). Values go into args as parameters.
     */
    String buildQuery(CollectionQuery query, ArrayList args) {
        // The WHERE clause starts with exactly one source condition, then adds nesting, search,
        // filters and the parental clause, each joined with AND.
        StringBuilder where = new StringBuilder();
        if (query.filmographyUpcs != null) {
            // The ids arrive quoted for an IN list ('a','b') or bracketed ([a][b]).
            StringBuilder marks = new StringBuilder();
            // Runs of brackets, quotes, commas and spaces are separators; "'a','b'" and "[a][b]"
            // both split into "", "a", "b", the empty leading piece is skipped, and the result is
            // "(ZUPC IN (?,?))" with args a, b.
            for (String upc : query.filmographyUpcs.split("[\\[\\]',\\s]+")) {
                if (upc.length() > 0) {
                    marks.append(marks.length() == 0 ? "?" : ",?");
                    args.add(upc);
                }
            }
            where.append(String.format("(ZUPC IN (%s))", marks));
        } else if (query.parentUpc != null) {
            where.append("(ZBoxSetParent = ?)");
            // Box-set contents are chosen by their parent's id, given as a parameter.
            args.add(query.parentUpc);
        } else if (query.browseFilter != null) {
            // Browse values were counted over the selected categories.
            AppContext.getActiveCollection().refreshSelection();
            where.append(String.format("(ZCollectionType IN (%s)) AND %s", AppContext.getActiveCollection().getSelectedTypesList(), query.browseFilter));
        } else if (query.collectionType.equals(CollectionType.CollectionTypeNone)) {
            where.append("(ZCollectionType > 0)");
        } else {
            where.append(String.format("(ZCollectionType IN %s)", AppContext.getActiveCollection().getTypesKey(query.collectionType)));
        }
        // In a category, box set contents are listed under their set unless nesting is off.
        if (query.filmographyUpcs == null && query.parentUpc == null && query.browseFilter == null && AppContext.getPrefBoolean("NestBoxSets", true)) {
            where.append(" AND ((ZBoxSetParent IS NULL) OR (ZBoxSetParent = ''))");
        }
        // An empty or null search adds nothing.
        if (!TextUtils.isEmpty(query.searchText)) {
            // The search matches the start of the title or of any word in it.
            CollectionFilter titleFilter = new CollectionFilter();
            // The search reuses the filter machinery, so its value reaches args as a parameter,
            // like the other filters.
            titleFilter.comparison = CollectionFilterComparison.CollectionFilterCompAnyOf;
            titleFilter.value = query.searchText;
            where.append(" AND ").append(titleFilter.buildWhereClause(args));
        }
        // A filter whose buildWhereClause returns null adds nothing to the query.
        for (Object filter : query.filters) {
            String clause = ((CollectionFilter) filter).buildWhereClause(args);
            if (clause != null) {
                where.append(" AND ").append(clause);
            }
        }
        // A null clause means no parental restriction applies.
        String parentalClause = AppContext.getInstance2().getSearchFilterClause();
        if (parentalClause != null) {
            where.append(" AND ").append(parentalClause);
        }

        // The direction applies to the chosen sort key; the closing ZSortTitle tie-break carries
        // none and so uses SQL's default ascending order.
        String direction = query.ascending ? " ASC" : " DESC";
        String columns = getSortColumns(query.sortOrder);
        String order;
        switch (query.sortOrder) {
            case ByRating:
                // For ascending, the columns become "ZRatingSystem ASC, ZRatingAge ASC,
                // ZRatingVariant" and one more " ASC" ends them, all after "ZLocality ASC".
                order = "ZLocality" + direction + ", " + columns.replace(",", direction + ",") + direction;
                break;
            case ByCOO:
                // Sorting uses ZCOOName even though the selected column is ZCountryOfOrigin.
                order = "ZCOOName" + direction;
                break;
            case ByRandom:
                // Random order ignores the direction.
                order = "RANDOM()";
                break;
            case ByTitle:
            case ByNone:
                order = "ZSortTitle COLLATE NOCASE" + direction;
                break;
            default:
                order = columns + direction;
                break;
        }
        // Example for ByProdYear descending: "SELECT ZUPC, ZCountAs, ZProductionYear FROM ZDVD
        // WHERE ... ORDER BY ZProductionYear DESC, ZSortTitle COLLATE NOCASE;".
        return String.format("SELECT ZUPC, ZCountAs, %s FROM ZDVD WHERE %s ORDER BY %s, ZSortTitle COLLATE NOCASE;", columns, where, order);
    }

    /**
     * Any order without a column of its own, including ByTitle, ByNone and ByRandom, falls back to
     * ZSortTitle.
     */
    private static String getSortColumns(SortOrder order) {
        switch (order) {
            case ByCollectionNumber:
                return "ZCollectionNumber";
            case ByReleaseDate:
                return "ZDVDReleaseDate";
            case ByPurchaseDate:
                return "ZPurchaseDate";
            case ByLastWatched:
                return "ZLastWatched";
            case ByProdYear:
                return "ZProductionYear";
            case ByMediaType:
                return "ZMediaTypesDesc";
            case ByRating:
                return "ZRatingSystem, ZRatingAge, ZRatingVariant";
            case ByRuntime:
                return "ZRunningTime";
            case ByReview:
                return "ZReviewFilm";
            case ByGenre:
                return "ZFirstGenreName";
            case ByCOO:
                return "ZCountryOfOrigin";
            case ByPriority:
                return "ZWishPriority";
            default:
                return "ZSortTitle";
        }
    }

    /**
     * The line under the title in the simple layout: nothing, the chosen content, or (Auto) the
     * value the list is sorted by.
     */
    String getDetailText(DVDProfile dvd) {
        ListDisplaySubtextContent content = subtextContent;
        // None returns empty without looking at subtextContent; Auto replaces the chosen content
        // with the one that matches the sort.
        if (subtextType.equals(ListDisplaySubtextType.ListDisplaySubtextTypeNone)) {
            return "";
        }
        if (subtextType.equals(ListDisplaySubtextType.ListDisplaySubtextTypeAuto)) {
            content = getAutoSubtext();
        }
        switch (content) {
            case ListDisplaySubtextContentMediaTypes:
                return dvd.getFormatText();
            case ListDisplaySubtextContentReleaseDate:
                return dvd.getReleaseDateText();
            case ListDisplaySubtextContentProductionYear:
                return dvd.getProductionYearText();
            case ListDisplaySubtextContentRating:
                return dvd.getRatingDisplay();
            case ListDisplaySubtextContentRuntime:
                return dvd.getRunningTimeText();
            case ListDisplaySubtextContentGenres:
                return dvd.getGenreText();
            case ListDisplaySubtextContentCOO:
                return dvd.getCountryOfOrigin();
            case ListDisplaySubtextContentCollectionNumber:
                return dvd.getCollectionNumberLabel();
            case ListDisplaySubtextContentPurchaseDate:
                return dvd.getPurchaseDateText();
            case ListDisplaySubtextContentReview:
                return dvd.getStarRating();
            case ListDisplaySubtextContentLastWatched:
                return dvd.getLastWatchedText();
            case ListDisplaySubtextContentLoanedTo:
                // An empty loanedTo always gives an empty line, never a null.
                return TextUtils.isEmpty(dvd.loanedTo) ? "" : dvd.loanedTo;
            case ListDisplaySubtextContentLoanDue:
                // The due date is shown only while a borrower is set.
                return TextUtils.isEmpty(dvd.loanedTo) ? "" : AppContext.formatDateShort(dvd.loanedDue);
            case ListDisplaySubtextContentPriority:
                return dvd.getWishPriorityText();
            default:
                return "";
        }
    }

    /**
     * Orders with no matching content, such as ByTitle, ByNone and ByRandom, show the media types.
     */
    private ListDisplaySubtextContent getAutoSubtext() {
        switch (sortOrder) {
            case ByCollectionNumber:
                return ListDisplaySubtextContent.ListDisplaySubtextContentCollectionNumber;
            case ByReleaseDate:
                return ListDisplaySubtextContent.ListDisplaySubtextContentReleaseDate;
            case ByPurchaseDate:
                return ListDisplaySubtextContent.ListDisplaySubtextContentPurchaseDate;
            case ByLastWatched:
                return ListDisplaySubtextContent.ListDisplaySubtextContentLastWatched;
            case ByProdYear:
                return ListDisplaySubtextContent.ListDisplaySubtextContentProductionYear;
            case ByRating:
                return ListDisplaySubtextContent.ListDisplaySubtextContentRating;
            case ByRuntime:
                return ListDisplaySubtextContent.ListDisplaySubtextContentRuntime;
            case ByReview:
                return ListDisplaySubtextContent.ListDisplaySubtextContentReview;
            case ByGenre:
                return ListDisplaySubtextContent.ListDisplaySubtextContentGenres;
            case ByCOO:
                return ListDisplaySubtextContent.ListDisplaySubtextContentCOO;
            case ByPriority:
                return ListDisplaySubtextContent.ListDisplaySubtextContentPriority;
            default:
                return ListDisplaySubtextContent.ListDisplaySubtextContentMediaTypes;
        }
    }

    /**
     * Opens the contents of a box set as a list of their own.
     */
    void onBoxSetClick(DVDProfile profile) {
        FragmentCollectionList contents = new FragmentCollectionList();
        Bundle bundle = new Bundle();
        // The contents list uses CollectionTypeNone; parentUPC makes buildQuery and getTitle treat
        // it as a box set.
        bundle.putInt("CT", CollectionType.CollectionTypeNone.ordinal());
        bundle.putString("parentUPC", profile.profileId);
        contents.setArguments(bundle);
        // The contents list replaces this one through AppContext.replaceFragment.
        AppContext.replaceFragment(this, contents);
    }

    /**
     * Opens the profile of a tapped row; header, count and loading rows are skipped.
     */
    void onRowClick(AdapterView parent, int position) {
        // Works for both the list and the grid, since it reads the entry through the AdapterView
        // passed in.
        CollectionListEntry entry = (CollectionListEntry) parent.getItemAtPosition(position);
        if (entry.expanded || entry.selected) {
            return;
        }
        Bundle bundle = new Bundle();
        // A profile row's name holds the profile id, which the profile view reads as UPC.
        bundle.putString("UPC", entry.name);
        FragmentProfileView profileView = new FragmentProfileView();
        profileView.setArguments(bundle);
        AppContext.replaceFragment(this, profileView);
    }
}
