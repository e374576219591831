/*
 * Runs the fragment's collection query on a background thread and turns the cursor into a
 * CollectionListAdapter of header rows, DVD rows and a closing count row. doInBackground calls
 * loadEntries, and onPostExecute passes the result to applyAdapter on the UI thread, which
 * installs it on the grid or the list according to displayMode. Group headers come from column 2
 * of each row according to the fragment's sort order; column 0 holds the entry name and column 1 a
 * count summed into the total. A cancelled load yields null, which applyAdapter ignores.
 */
package com.fennevio.dvdprofiler;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fennevio.dvdprofiler.Model.Collection.CollectionListEntry;
import com.fennevio.dvdprofiler.Model.Collection.CollectionQuery;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.sync.Rating;
import com.fennevio.dvdprofiler.Model.constants.ListDisplay;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;
import java.util.Date;

public class CollectionListLoader extends AsyncTask {
    final FragmentCollectionList fragment;

    public CollectionListLoader(FragmentCollectionList collectionList) {
        super();
        this.fragment = collectionList;
    }

    /**
     * Expects at least one query and uses only the first. buildQuery fills args with the values
     * for the SQL placeholders, which are converted to a String array for rawQuery.
     */
    protected CollectionListAdapter loadEntries(CollectionQuery... queries) {
        CollectionListAdapter result;
        AppContext.logMessage("starting doInBackground");
        CollectionListAdapter adapter = new CollectionListAdapter(this.fragment, this.fragment.getActivity());
        CollectionQuery query = queries[0];
        ArrayList args = new ArrayList();
        String sql = this.fragment.buildQuery(query, args);
        Cursor cursor = AppContext.getActiveDatabase().getDatabase().rawQuery(sql, (String[]) args.toArray(new String[args.size()]));
        // This timer is read by logElapsed after the loop and again by the adapter when it binds a
        // row containing "entries".
        AppContext.startTimer();
        // Sentinels of -2 make the first row's number or date differ from the last value seen, so
        // its header is always computed.
        int lastNumber = -2;
        long lastDate = -2L;
        Rating lastRating = null;
        int entryCount = 0;
        int totalCount = 0;
        // Both start empty, so a first group whose header is also empty gets no header row.
        String lastHeader = "";
        String header = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                switch (this.fragment.getSortOrder()) {
                    case ByTitle: {
                        String title = cursor.getString(2);
                        if (!TextUtils.isEmpty(title)) {
                            // Title groups use the uppercase first character, and any digit is
                            // folded into "#": "alien" gives "A" and "2001" gives "#".
                            header = title.substring(0, 1).toUpperCase();
                            if (Character.isDigit(header.charAt(0))) {
                                header = "#";
                            }
                        } else {
                            header = "";
                        }
                        break;
                    }
                    case ByCollectionNumber: {
                        // Groups by hundreds: collection number 257 gives 200 and the header
                        // "200s"; numbers 0 to 99 give "0s".
                        int hundreds = (cursor.getInt(2) / 100) * 100;
                        if (lastNumber != hundreds || header == null) {
                            header = String.format("%ds", Integer.valueOf(hundreds));
                            lastNumber = hundreds;
                        }
                        break;
                    }
                    case ByReleaseDate: {
                        long date = cursor.getLong(2);
                        // The header is reformatted only when the raw date changes, so consecutive
                        // rows with equal dates share it.
                        if (date != lastDate || header == null) {
                            header = String.format("Released %s", AppContext.formatDateOr(new Date(date), "None"));
                            lastDate = date;
                        }
                        break;
                    }
                    case ByPurchaseDate: {
                        long date = cursor.getLong(2);
                        if (date != lastDate || header == null) {
                            header = String.format("Purchased %s", AppContext.formatDateOr(new Date(date), "None"));
                            lastDate = date;
                        }
                        break;
                    }
                    case ByLastWatched: {
                        long date = cursor.getLong(2);
                        if (date != lastDate || header == null) {
                            String watched = AppContext.formatDateOr(new Date(date), "");
                            // formatDateOr falls back to an empty string here, and that empty
                            // string becomes "Never Watched".
                            header = watched.length() == 0 ? "Never Watched" : String.format("Last Watched %s", watched);
                            lastDate = date;
                        }
                        break;
                    }
                    case ByProdYear: {
                        int year = cursor.getInt(2);
                        if (year != lastNumber || header == null) {
                            // A year of zero or less is grouped under "None".
                            header = cursor.getInt(2) > 0 ? String.format("%d", Integer.valueOf(cursor.getInt(2))) : "None";
                            lastNumber = year;
                        }
                        break;
                    }
                    case ByMediaType:
                        header = cursor.getString(2);
                        break;
                    case ByRating: {
                        // The rating is looked up from the id suffix parsed from column 0 and the
                        // system, age and variant in columns 2 to 4. Matches are compared by
                        // reference, so a new header is built only when a different Rating object
                        // comes up; rows with no match go under "[None]".
                        Rating rating = AppContext.getInstance2().searchSettings.findRating(DVDProfile.parseIdSuffix(cursor.getString(0)), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4));
                        if (rating == null) {
                            header = "[None]";
                        } else if (rating != lastRating) {
                            // The description is appended after ": " only when it is non-empty; a
                            // name with an empty description gives just the name.
                            header = String.format("%s%s%s", rating.name, rating.description.length() > 0 ? ": " : "", rating.description);
                            lastRating = rating;
                        }
                        break;
                    }
                    case ByRuntime:
                        header = DVDProfile.getRunningTimeRange(cursor.getInt(2));
                        break;
                    case ByRandom:
                        header = "Random";
                        break;
                    case ByReview:
                        header = DVDProfile.getReviewScoreText(cursor.getInt(2));
                        break;
                    case ByGenre:
                        header = cursor.getString(2);
                        if (header == null || header.length() == 0) {
                            header = "None";
                        }
                        break;
                    case ByCOO:
                        header = AppContext.getInstance2().coosData.getDescriptionById(cursor.getInt(2));
                        if (header == null || header.length() == 0) {
                            header = "None";
                        }
                        break;
                    case ByPriority:
                        header = DVDProfile.getWantLabel(cursor.getInt(2));
                        if (header.length() == 0) {
                            header = "None";
                        }
                        break;
                    case ByNone:
                        header = "";
                        break;
                }
                // A header row starts each new group, except in the thumbnail grid.
                if (!lastHeader.equals(header)) {
                    // In the grid the header is still tracked, so lastHeader stays current even
                    // though no header row is added.
                    if (!this.fragment.displayMode.equals(ListDisplay.ListDisplayThumbnails)) {
                        adapter.add(new CollectionListEntry(header, true));
                    }
                    lastHeader = header;
                }
                // Cancellation is checked once per row, after its header is handled; breaking here
                // skips the row and leads to a null result.
                if (isCancelled()) {
                    break;
                }
                adapter.add(new CollectionListEntry(cursor.getString(0), false));
                entryCount++;
                // totalCount sums column 1, so it exceeds entryCount whenever column 1 holds
                // values above 1.
                totalCount += cursor.getInt(1);
            } while (cursor.moveToNext());
        }
        // A cancelled load returns null instead of a partial adapter.
        if (isCancelled()) {
            result = null;
        } else {
            if (!this.fragment.displayMode.equals(ListDisplay.ListDisplayThumbnails)) {
                // Summary row: when the two counts match, only the entry count is shown, with a
                // singular form for one entry. Otherwise both are shown; for example, 3 rows whose
                // column 1 sums to 5 format count_d_d_entries with 5 and 3.
                if (entryCount == totalCount) {
                    if (entryCount == 1) {
                        adapter.add(new CollectionListEntry(AppContext.getString2(R.string._1_entry), true));
                    } else {
                        adapter.add(new CollectionListEntry(String.format(AppContext.getString2(R.string._d_entries), Integer.valueOf(entryCount)), true));
                    }
                } else if (entryCount == 1) {
                    adapter.add(new CollectionListEntry(String.format(AppContext.getString2(R.string.count_d_1_entry), Integer.valueOf(totalCount)), true));
                } else {
                    adapter.add(new CollectionListEntry(String.format(AppContext.getString2(R.string.count_d_d_entries), Integer.valueOf(totalCount), Integer.valueOf(entryCount)), true));
                }
            } else if (entryCount == 0) {
                adapter.add(new CollectionListEntry(String.format(AppContext.getString2(R.string._d_entries), Integer.valueOf(entryCount)), true));
            }
            cursor.close();
            AppContext.logElapsed();
            result = adapter;
        }
        return result;
    }

    protected void applyAdapter(CollectionListAdapter collectionListAdapter) {
        // Ignores a null adapter from a cancelled load, and also a task cancelled after loading
        // finished, so that result never replaces the current list.
        if (collectionListAdapter != null && !isCancelled()) {
            this.fragment.listAdapter = collectionListAdapter;
            // The grid or the list receives the adapter depending on displayMode; listAdapter is
            // stored in both cases.
            if (this.fragment.displayMode.equals(ListDisplay.ListDisplayThumbnails)) {
                this.fragment.thumbnailGrid.setAdapter(collectionListAdapter);
            } else {
                this.fragment.listAdapter = collectionListAdapter;
                this.fragment.listView.setAdapter(this.fragment.listAdapter);
            }
            AppContext.logMessage("set adapter w/" + collectionListAdapter.getCount() + " entries");
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Runs off the UI thread; params must be the CollectionQuery array passed to execute.
        return loadEntries((CollectionQuery[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyAdapter((CollectionListAdapter) result);
    }
}
