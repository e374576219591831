/*
 * Reads profile rows of the selected collection types from the active database and sums their
 * ZCountAs values per category or per date in a LinkedHashMap. It then draws that map with
 * AChartEngine as a stacked bar, pie or area chart inside the pnlChart panel. refreshChart builds
 * a fresh dataset and renderer and hands off to one loader for the current category. Each loader
 * fills the map through an add*Item helper and passes it to drawCategoryChart or drawSeriesChart.
 * Per-category options live in preferences under getPreferenceKey, so dataType must be set before
 * any option is read. onCreate restores the saved enum ordinals, onStart shows them on the
 * buttons, and onResume syncs the option widgets and redraws.
 */
package com.fennevio.dvdprofiler.Interface.Charts;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.Collection.CollectionCategory;
import com.fennevio.dvdprofiler.Model.sync.Rating;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.VisualComponents.RootSlidingFragmentActivity;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Fragment that charts collection statistics as bar, area or pie charts.
 */
public class FragmentCharts extends RootFragment {
    /**
     * Drives the choice of loader, preference key, option widgets and labels. It is saved and
     * restored as an enum ordinal, so reordering ChartCategory changes what a saved state restores
     * to.
     */
    private ChartCategory dataType = ChartCategory.Genres;
    /**
     * Picks the drawing path. It is changed through setChartType so the chart-type icon stays in
     * step with it.
     */
    private ChartType chartType = ChartType.Bar;
    /**
     * Holds the view most recently placed in pnlChart; every draw method replaces it.
     */
    private GraphicalView chartView;
    /**
     * The renderer and the dataset are both replaced on each refreshChart. The draw methods only
     * ever add series and series renderers to them, so reusing them would stack the old chart's
     * entries onto the new one.
     */
    private XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

    /**
     * Is true only while updateOptionControls sets widget state; a finally block clears it even if
     * a view lookup throws.
     */
    boolean updatingOptions = false;

    /**
     * Fourteen colours used in turn: item i gets seriesColors[i % 14]. In a 16-slice chart, slices
     * 15 and 16 (indices 14 and 15) therefore reuse the first two colours.
     */
    private int[] seriesColors = new int[]{
            Color.rgb(206, 103, 51),
            Color.rgb(206, 51, 51),
            Color.rgb(76, 145, 217),
            Color.rgb(51, 132, 51),
            Color.rgb(167, 167, 90),
            Color.rgb(111, 51, 169),
            Color.rgb(169, 51, 51),
            Color.rgb(217, 145, 76),
            Color.rgb(103, 51, 206),
            Color.rgb(147, 147, 147),
            Color.rgb(51, 206, 154),
            Color.rgb(51, 103, 206),
            Color.rgb(132, 51, 132),
            Color.rgb(124, 124, 205)};

    /**
     * Applies the shared styling to a newly created renderer. X labels take the background colour,
     * which makes them invisible; drawAreaChart later turns them black so its dates show.
     */
    private void configureRenderer() {
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.rgb(240, 240, 255));
        renderer.setMarginsColor(Color.rgb(240, 240, 255));
        renderer.setAxisTitleTextSize(16.0F);

        renderer.setXLabelsColor(Color.rgb(240, 240, 255));
        renderer.setYLabelsColor(0, Color.BLACK);
        renderer.setChartTitleTextSize(20.0F);
        renderer.setLabelsTextSize(15.0F);
        renderer.setLegendTextSize(15.0F);
        // In AChartEngine order the margins are top, left, bottom and right, so the right margin
        // is zero.
        renderer.setMargins(new int[]{20, 30, 15, 0});
        renderer.setFitLegend(true);
        renderer.setPointSize(10.0F);

        renderer.setAxesColor(Color.BLACK);

        renderer.setShowGrid(true);
        // With zero spacing, adjacent bars touch, and each category's single bar fills its whole
        // slot.
        renderer.setBarSpacing(0.0);
    }

    /**
     * Replaces the dataset and renderer before loading, because the loaders and draw methods only
     * append to these fields. Each case runs a loader that queries, aggregates and draws in one
     * pass. Nothing is drawn until getView has returned the inflated layout, since the draw
     * methods look up pnlChart from it.
     */
    final void refreshChart() {
        dataset = new XYMultipleSeriesDataset();
        renderer = new XYMultipleSeriesRenderer();
        configureRenderer();

        switch (dataType) {
            case Genres:
                loadGenreData();
                break;

            case Ratings:
                loadRatingData();
                break;

            case ProductionYears:
                loadProductionYearData();
                break;

            case ReleaseDates:
                loadReleaseDateData();
                break;

            case MediaTypes:
                loadMediaTypeData();
                break;

            case CountriesOfOrigin:
                loadCountryData();
                break;

            // Localities are counted from the UPC column rather than from a locality column.
            case Localities:
                loadUpcData();
                break;

            case PurchaseDates:
                loadPurchaseDateData();
                break;

            case Reviews:
                loadReviewData();
                break;
        }
    }

    /**
     * Sets the date-label pattern for the time chart. Production years always use "yyyy" because
     * each point stands for one year or decade. The date categories show "yyyy" only when grouped
     * by year and a full day date for week or month grouping.
     */
    private String getDateFormat() {
        switch (dataType) {
            case ProductionYears:
                return "yyyy";

            default:
                return getGroupBy().equals(ChartPeriod.ByYear) ? "yyyy" : "MMM dd, yyyy";
        }
    }

    /**
     * Turns each row's production year into one date per year and sums the counts per date through
     * addDateItem. Because the query sorts by year and the map keeps insertion order, bars and
     * points run in ascending year order.
     */
    private void loadProductionYearData() {
        LinkedHashMap map = new LinkedHashMap();

        Cursor c = AppContext.getActiveDatabase().getDatabase().rawQuery(String.format("SELECT ZProductionYear, ZCountAs FROM ZDVD WHERE ZCollectionType IN (%s) ORDER BY ZProductionYear;", AppContext.getActiveCollection().getSelectedTypesList()), null);

        try {
            if (c.moveToFirst()) {
                do {
                    int year = c.getInt(0);
                    int count = c.getInt(1);

                    // The decade option defaults to on. Integer division floors the year: 1987 /
                    // 10 = 198, times 10 gives 1980, so 1980 through 1989 share one key. A year of
                    // 0 stays 0.
                    if (AppContext.getPrefBoolean(getPreferenceKey(), true)) {
                        year = ((int)(year / 10) * 10);
                    }

                    // Equal years (or decades) produce equal dates and merge into one map entry.
                    addDateItem(map, AppContext.makeDate(year, 0, 1), count);
                } while (c.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            c.close();
        }

        // drawSeriesChart reads chartType to choose an area chart or bars labelled by year.
        drawSeriesChart(map);
    }

    /**
     * Release and purchase dates share one loader and differ only in the column read.
     */
    private void loadReleaseDateData() {
        loadDateColumnData("ZDVDReleaseDate");
    }

    private void loadPurchaseDateData() {
        loadDateColumnData("ZPurchaseDate");
    }

    /**
     * Counts profiles per country-of-origin id, keyed by the id's decimal string. The map keeps
     * the order in which each key is first seen, so with only the first country counted, slices
     * follow the ZCOOName sort.
     */
    private void loadCountryData() {
        LinkedHashMap map = new LinkedHashMap();

        Cursor c = AppContext.getActiveDatabase().getDatabase().rawQuery(String.format("SELECT ZCountryOfOrigin, ZCountryOfOrigin2, ZCountryOfOrigin3, ZCountAs FROM ZDVD WHERE ZCollectionType IN (%s) ORDER BY ZCOOName;", AppContext.getActiveCollection().getSelectedTypesList()), null);

        try {
            if (c.moveToFirst()) {
                do {
                    int count = c.getInt(3);

                    // addLookupItem drops negative ids, so rows without a usable primary country
                    // add nothing here.
                    addLookupItem(map, c.getInt(0), count);

                    // With "first only" off, all three origin columns are counted, so one profile
                    // can add its count to up to three countries.
                    if (!AppContext.getPrefBoolean(getPreferenceKey(), true)) {
                        addLookupItem(map, c.getInt(1), count);
                        addLookupItem(map, c.getInt(2), count);
                    }

                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        drawCategoryChart(map);
    }

    /**
     * Parses an id from the suffix of each UPC and counts profiles per id through addLookupItem,
     * which takes the label from the search settings for Localities. There is no ORDER BY, so
     * slice order is the order in which the database returns rows.
     */
    private void loadUpcData() {
        LinkedHashMap map = new LinkedHashMap();

        Cursor c = AppContext.getActiveDatabase().getDatabase().rawQuery(String.format("SELECT ZUPC, ZCountAs FROM ZDVD WHERE ZCollectionType IN (%s);", AppContext.getActiveCollection().getSelectedTypesList()), null);

        try {
            if (c.moveToFirst()) {
                do {
                    String upc = c.getString(0);
                    int count = c.getInt(1);

                    // Profiles whose UPC suffix parses to the same id share one slice.
                    addLookupItem(map, DVDProfile.parseIdSuffix(upc), count);

                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        drawCategoryChart(map);
    }

    /**
     * Counts profiles per film review value, keyed by its decimal string, with addReviewItem
     * supplying star labels. Sorting by ZReviewFilm puts slices in rating order.
     */
    private void loadReviewData() {
        LinkedHashMap map = new LinkedHashMap();

        Cursor c = AppContext.getActiveDatabase().getDatabase().rawQuery(String.format("SELECT ZReviewFilm, ZCountAs FROM ZDVD WHERE ZCollectionType IN (%s) ORDER BY ZReviewFilm;", AppContext.getActiveCollection().getSelectedTypesList()), null);

        try {
            if (c.moveToFirst()) {
                do {
                    int rating = c.getInt(0);

                    // The "exclude empty" option defaults to on, which skips ratings of 0 or less.
                    // With it off, a row with rating 0 is kept and becomes the "unreviewed" slice.
                    if ((rating > 0) || !AppContext.getPrefBoolean(getPreferenceKey(), true)) {
                        int count = c.getInt(1);
                        addReviewItem(map, rating, count);
                    }
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        drawCategoryChart(map);
    }

    /**
     * Each media flag a profile sets adds that profile's count, so a profile marked both DVD and
     * Blu-ray counts in both slices. Totals can therefore exceed the number of profiles. Keys are
     * display names, so two types with the same name merge into one slice.
     */
    private void loadMediaTypeData() {
        LinkedHashMap map = new LinkedHashMap();

        Cursor c = AppContext.getActiveDatabase().getDatabase().rawQuery(String.format("SELECT ZMediaTypeDVD, ZMediaTypeBD, ZMediaTypeHDDVD, ZMediaTypeCustom, ZCountAs FROM ZDVD WHERE ZCollectionType IN (%s);", AppContext.getActiveCollection().getSelectedTypesList()), null);

        try {
            if (c.moveToFirst()) {
                do {
                    int count = c.getInt(4);

                    if (c.getInt(0) != 0) {
                        addStringItem(map, AppContext.getString2(R.string.dvd), count);
                    }

                    if (c.getInt(1) != 0) {
                        addStringItem(map, AppContext.getString2(R.string.blu_ray), count);
                    }

                    if (c.getInt(2) != 0) {
                        addStringItem(map, AppContext.getString2(R.string.hd_dvd), count);
                    }

                    // A custom media type id above zero is turned into its name through the
                    // database's custom media type list.
                    int customType = c.getInt(3);
                    if (customType > 0) {
                        addStringItem(map, AppContext.getActiveDatabase().getCustomMediaTypeList().getNameById(customType), count);
                    }

                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        drawCategoryChart(map);
    }

    /**
     * Groups profiles by rating: each key combines the UPC-derived id with the system, age and
     * variant. The sort by age, then system, sets the first-seen order and therefore the slice
     * order.
     */
    private void loadRatingData() {
        LinkedHashMap map = new LinkedHashMap();

        Cursor c = AppContext.getActiveDatabase().getDatabase().rawQuery(String.format("SELECT ZUPC, ZRatingSystem, ZRatingAge, ZRatingVariant, ZCountAs FROM ZDVD WHERE ZCollectionType IN (%s) ORDER BY ZRatingAge, ZRatingSystem;", AppContext.getActiveCollection().getSelectedTypesList()), null);

        try {
            if (c.moveToFirst()) {
                // The do-while body is this single statement: one addRatingItem call per row.
                do
                    addRatingItem(map, DVDProfile.parseIdSuffix(c.getString(0)), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4));
                while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        drawCategoryChart(map);
    }

    /**
     * Maps the current category to its preference name. The release and purchase keys hold a
     * ChartPeriod ordinal read with getPrefInt. The other named keys hold booleans that default to
     * true wherever they are read.
     */
    final String getPreferenceKey() {
        switch (dataType) {
            case Genres:
                return "Charts_genre_firstOnly";

            case ProductionYears:
                return "Charts_py_group_decade";

            case ReleaseDates:
                return "Charts_release_grouping";

            case CountriesOfOrigin:
                return "Charts_genre_firstCOO";

            case PurchaseDates:
                return "Charts_purchase_grouping";

            case Reviews:
                return "Charts_review_excludeEmpty";

            default:
                return "";
        }
    }


    /**
     * Reads the first-only option once, before the loop, rather than on every row.
     */
    private void loadGenreData() {
        boolean firstOnly = AppContext.getPrefBoolean(getPreferenceKey(), true);

        LinkedHashMap map = new LinkedHashMap();
        Cursor c = AppContext.getActiveDatabase().getDatabase().rawQuery(String.format("SELECT ZGenre1, ZGenre2, ZGenre3, ZGenre4, ZGenre5, ZCountAs, ZFirstGenreName FROM ZDVD WHERE ZCollectionType IN (%s) ORDER BY ZFirstGenreName;", AppContext.getActiveCollection().getSelectedTypesList()), null);

        try {
            if (c.moveToFirst()) {
                do {
                    int count = c.getInt(5);

                    // Genre slot 1 is always counted. With first-only off, slots 2 to 5 also
                    // count, so a title with three genres adds its count to three slices. Empty
                    // slots (id 0) are dropped in addGenreItem.
                    addGenreItem(map, c.getInt(0), count);

                    if (!firstOnly) {
                        addGenreItem(map, c.getInt(1), count);
                        addGenreItem(map, c.getInt(2), count);
                        addGenreItem(map, c.getInt(3), count);
                        addGenreItem(map, c.getInt(4), count);
                    }

                    AppContext.logMessage(c.getString(6));
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        drawCategoryChart(map);
    }

    /**
     * Sets the default chart type for a category: pie for plain categories, bar for production
     * years, area for the two date categories.
     */
    private void resetChartType() {
        switch (dataType) {
            case Genres:
            case Ratings:
            case MediaTypes:
            case CountriesOfOrigin:
            case Localities:
            case Reviews:
                setChartType(ChartType.Pie);
                break;

            case ProductionYears:
                setChartType(ChartType.Bar);
                break;

            case ReleaseDates:
            case PurchaseDates:
                setChartType(ChartType.Area);
                break;
        }
    }


    /**
     * Switches the chart type within what each category allows. Production years alternate bar and
     * area. Release and purchase dates stay on area and return without redrawing. Every other
     * category alternates bar and pie; from pie it goes to bar. The other paths end in
     * refreshChart so the new type is drawn at once.
     */
    final void toggleChartType() {
        switch (dataType) {
            case ProductionYears:
                if (chartType.equals(ChartType.Bar)) {
                    setChartType(ChartType.Area);
                } else {
                    setChartType(ChartType.Bar);
                }
                break;

            case ReleaseDates:
            case PurchaseDates:
                // no options
                return;

            default:
                if (chartType.equals(ChartType.Bar)) {
                    setChartType(ChartType.Pie);
                } else {
                    setChartType(ChartType.Bar);
                }
        }

        refreshChart();
    }

    /**
     * Lists ChartCategory in declaration order, so a list position equals an enum ordinal and the
     * current dataType.ordinal() marks the checked item.
     */
    final void showDataTypeDialog() {
        String[] dialogList = new String[ChartCategory.values().length];

        int i = 0;
        for (ChartCategory category : ChartCategory.values()) {
            dialogList[i++] = getDataTypeLabel(category);
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.chart_data)
                .setSingleChoiceItems(dialogList, dataType.ordinal(), new ChartsCategoryDialogListener(this))
                .show();
    }

    /**
     * Reads the stored grouping ordinal, defaulting to ByWeek. Any exception, including an
     * out-of-range index into values(), also falls back to ByWeek, so an invalid stored value
     * never breaks the chart.
     */
    private ChartPeriod getGroupBy() {
        try {
            int groupValue = AppContext.getPrefInt(getPreferenceKey(), ChartPeriod.ByWeek.ordinal());

            return ChartPeriod.values()[groupValue];
        } catch (Exception e) {
            // default
            return ChartPeriod.ByWeek;
        }
    }

    private String getCurrentGroupByLabel() {
        return getGroupByLabel(this.getGroupBy());
    }

    /**
     * Hides all three option widgets first, then shows the ones the current category uses.
     * Ratings, media types and localities have no case here, so no option widgets are shown for
     * them.
     */
    final void updateOptionControls() {
        updatingOptions = true;

        findTextView(R.id.tvOption).setVisibility(View.GONE);
        findToggleButton(R.id.tbtnOption).setVisibility(View.GONE);
        findButton(R.id.btnOption).setVisibility(View.GONE);

        try {
            switch (dataType) {
                case PurchaseDates:
                case ReleaseDates:
                    findTextView(R.id.tvOption).setText(R.string.group_by_);
                    findTextView(R.id.tvOption).setVisibility(View.VISIBLE);
                    findButton(R.id.btnOption).setVisibility(View.VISIBLE);
                    findButton(R.id.btnOption).setText(getCurrentGroupByLabel());
                    break;

                case Reviews:
                    findTextView(R.id.tvOption).setText(R.string.exclude_empty_reviews_);
                    findTextView(R.id.tvOption).setVisibility(View.VISIBLE);
                    findToggleButton(R.id.tbtnOption).setVisibility(View.VISIBLE);
                    // The toggle shows the stored boolean with the same default of true the
                    // loaders use, so a never-changed option matches the drawn data.
                    findToggleButton(R.id.tbtnOption).setChecked(AppContext.getPrefBoolean(getPreferenceKey(), true));
                    break;

                case ProductionYears:
                    findTextView(R.id.tvOption).setText(R.string.group_by_decade_);
                    findTextView(R.id.tvOption).setVisibility(View.VISIBLE);
                    findToggleButton(R.id.tbtnOption).setVisibility(View.VISIBLE);
                    findToggleButton(R.id.tbtnOption).setChecked(AppContext.getPrefBoolean(getPreferenceKey(), true));
                    break;

                case Genres:
                case CountriesOfOrigin:
                    findTextView(R.id.tvOption).setText(R.string.first_only_);
                    findTextView(R.id.tvOption).setVisibility(View.VISIBLE);
                    findToggleButton(R.id.tbtnOption).setVisibility(View.VISIBLE);
                    findToggleButton(R.id.tbtnOption).setChecked(AppContext.getPrefBoolean(getPreferenceKey(), true));
                    break;
            }
        } finally {
            updatingOptions = false;
        }
    }

    /**
     * Gives the localised name used on the data-type button, in the category dialog and as the
     * area chart's series title.
     */
    private String getDataTypeLabel(final ChartCategory chartCategory) {
        switch (chartCategory) {
            case Genres:
                return AppContext.getString2(R.string.genres);

            case Ratings:
                return AppContext.getString2(R.string.ratings);

            case ProductionYears:
                return AppContext.getString2(R.string.production_years);

            case ReleaseDates:
                return AppContext.getString2(R.string.release_dates);

            case MediaTypes:
                return AppContext.getString2(R.string.media_types);

            case CountriesOfOrigin:
                return AppContext.getString2(R.string.countries_of_origin);

            case Localities:
                return AppContext.getString2(R.string.localities);

            case PurchaseDates:
                return AppContext.getString2(R.string.purchase_dates);

            case Reviews:
                return AppContext.getString2(R.string.reviews);

            default:
                return "";
        }
    }

    /**
     * Gives the localised name for a grouping period, used on the option button and in the
     * group-by dialog.
     */
    private String getGroupByLabel(final ChartPeriod chartPeriod) {
        switch (chartPeriod) {
            case ByWeek:
                return AppContext.getString2(R.string.week);

            case ByMonth:
                return AppContext.getString2(R.string.month);

            case ByYear:
                return AppContext.getString2(R.string.year);

            default:
                return "";
        }
    }


    /**
     * Records the category and relabels its button. It neither redraws nor updates the option
     * widgets.
     */
    void setDataType(final ChartCategory type, boolean resetType) {
        dataType = type;

        findButton(R.id.btnChartDataType).setText(getDataTypeLabel(dataType));

        // Passing true switches to the category's default chart type. onStart passes false so a
        // restored chart type is kept.
        if (resetType) {
            resetChartType();
        }
    }

    /**
     * Updates the field and the chart-type icon only; the new type appears on the next
     * refreshChart.
     */
    private void setChartType(final ChartType type) {
        chartType = type;

        switch (chartType) {
            case Pie:
                findImageButton(R.id.ibtnChartType).setImageResource(R.drawable.chart_pie);
                break;

            case Bar:
                findImageButton(R.id.ibtnChartType).setImageResource(R.drawable.chart_bar);
                break;

            case Area:
                findImageButton(R.id.ibtnChartType).setImageResource(R.drawable.chart_area);
                break;
        }
    }

    /**
     * Loads a date column into a per-period series. The column name is placed into both the SELECT
     * and the ORDER BY, so rows arrive in ascending date order and map keys stay chronological.
     */
    private void loadDateColumnData(final String columnName) {
        LinkedHashMap map = new LinkedHashMap();

        Cursor c = AppContext.getActiveDatabase().getDatabase().rawQuery(String.format("SELECT %s, ZCountAs FROM ZDVD WHERE ZCollectionType IN (%s) ORDER BY %s;", columnName, AppContext.getActiveCollection().getSelectedTypesList(), columnName), null);

        try {
            if (c.moveToFirst()) {
                do {
                    // The column is read as a long and used as milliseconds for the Date
                    // constructor.
                    Date d = new Date(c.getLong(0));

                    // Dates that AppContext.isEpochOrNull treats as epoch or null are skipped, so
                    // undated profiles add nothing.
                    if (!AppContext.isEpochOrNull(d)) {
                        int count = c.getInt(1);

                        // Each date is moved to the start of its period so that all profiles in
                        // the same week, month or year share one key.
                        switch (this.getGroupBy()) {
                            case ByWeek:
                                d = AppContext.startOfWeekOf(d);
                                break;

                            case ByMonth:
                                d = AppContext.startOfMonth(d);
                                break;

                            case ByYear:
                                d = AppContext.startOfYear(d);
                                break;
                        }

                        addDateItem(map, d, count);
                    }
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        drawSeriesChart(map);
    }

    /**
     * Draws a date-keyed map. Area keeps the real dates on a time axis; any other type becomes
     * bars with text labels built from the keys.
     */
    private void drawSeriesChart(LinkedHashMap map) {

        if (chartType.equals(ChartType.Area)) {
            Date[] dateLabels = new Date[map.keySet().size()];
            int[] values = new int[map.keySet().size()];

            // populate arrays
            int i = 0;
            for (Object s : map.keySet()) {
                Date date = (Date) s;

                dateLabels[i] = date;
                values[i] = ((ChartsEntry) map.get(date)).count;

                i++;
            }

            drawAreaChart(dateLabels, values);

        } else {

            // Both arrays are sized from the key count and filled in the map's insertion order,
            // which the loaders have made chronological.
            String[] strLabels = new String[map.keySet().size()];
            int[] values = new int[map.keySet().size()];

            // populate arrays
            int i = 0;
            for (Object o : map.keySet()) {
                Date date = (Date) o;

                if (dataType.equals(ChartCategory.ProductionYears)) {
                    // Years before 1900, such as the 0 stored for a missing production year, get
                    // the "none" label.
                    if (AppContext.getYear(date) < 1900) {
                        strLabels[i] = AppContext.getString2(R.string.none);
                    } else {
                        // With decade grouping on, the key 1980 is labelled "1980s"; with it off,
                        // 1987 is labelled "1987".
                        strLabels[i] = String.format("%d%s", AppContext.getYear(date), AppContext.getPrefBoolean(getPreferenceKey(), true) ? "s" : "" );
                    }
                } else {
                    strLabels[i] = AppContext.formatDate(date);
                }

                values[i] = ((ChartsEntry) map.get(date)).count;

                i++;
            }

            drawStackedBarChart(strLabels, values);
        }
    }

    /**
     * Adds a count under an id's decimal string. The first hit creates the entry with its label
     * and count; later hits only add to the count.
     */
    private void addLookupItem(LinkedHashMap seriesMap, int id, int count) {
        // label from the search settings, else from the COO data
        if (id >= 0) {
            String key = String.format("%d", id);

            ChartsEntry chartsItem = (ChartsEntry) seriesMap.get(key);

            if (chartsItem == null) {
                chartsItem = new ChartsEntry(this);
                // Localities are named from the search settings; otherwise, or when that name is
                // empty, the label comes from the country-of-origin data.
                chartsItem.label = dataType.equals(ChartCategory.Localities) ? AppContext.getInstance2().searchSettings.getDescription(id) : null;
                if(TextUtils.isEmpty(chartsItem.label))
                    chartsItem.label = AppContext.getInstance2().coosData.getDescriptionById(id);

                chartsItem.count = count;

                seriesMap.put(key, chartsItem);
            } else {
                chartsItem.count += count;
            }
        }
    }

    private void addRatingItem(LinkedHashMap seriesMap, int upcSuffix, int system, int age, int variant, int count) {
        // For example, suffix 12, system 1, age 13 and variant 0 give the key "12;1;13;0".
        String key = String.format("%d;%d;%d;%d", upcSuffix, system, age, variant);

        Rating rating = AppContext.getInstance2().searchSettings.findRating(upcSuffix, system, age, variant);

        // With no matching rating, the key becomes the localised NR text. All unmatched rows
        // therefore pile into a single NR entry instead of one entry per combination.
        if (rating == null) {
            key = getResources().getString(R.string.nr);
        }

        ChartsEntry chartsItem = (ChartsEntry) seriesMap.get(key);

        if (chartsItem == null)  {
            chartsItem = new ChartsEntry(this);
            chartsItem.label = (rating == null) ? AppContext.getString2(R.string.nr) : rating.name;

            chartsItem.count = count;

            seriesMap.put(key, chartsItem);

        } else {
            chartsItem.count += count;
        }
    }

    /**
     * The string serves as both key and label, so equal names always merge.
     */
    private void addStringItem(LinkedHashMap seriesMap, String s, int count) {
        ChartsEntry chartsItem = (ChartsEntry) seriesMap.get(s);

        if (chartsItem == null) {
            chartsItem = new ChartsEntry(this);
            chartsItem.label = s;
            chartsItem.count = count;

            seriesMap.put(s, chartsItem);
        } else {
            chartsItem.count += count;
        }
    }

    /**
     * Keys are Date objects and match when Date.equals compares equal millisecond times, which is
     * why callers first normalise dates to a period start. No label is set; drawSeriesChart builds
     * labels from the keys.
     */
    private void addDateItem(LinkedHashMap seriesMap, Date d, int count) {
        ChartsEntry chartsItem = (ChartsEntry) seriesMap.get(d);

        if (chartsItem == null) {
            chartsItem = new ChartsEntry(this);
            chartsItem.count = count;

            seriesMap.put(d, chartsItem);
        } else {
            chartsItem.count += count;
        }
    }

    /**
     * Builds one slice per entry, using each array index as the slice's colour index. The pie then
     * replaces whatever pnlChart held before.
     */
    private void drawPieChart(String[] s, int[] a) {

        CategorySeries categorySeries = new CategorySeries("");

        for(int i = 0; i<s.length; i++) {

            // The count is shown in the slice title, e.g. label Drama and count 12 give "Drama
            // (12)".
            categorySeries.add(String.format("%s (%d)", s[i], a[i]), a[i]);

            SimpleSeriesRenderer simpleSeriesRenderer = new SimpleSeriesRenderer();
            simpleSeriesRenderer.setColor(seriesColors[i%seriesColors.length]);
            renderer.addSeriesRenderer(simpleSeriesRenderer);
        }

        renderer.setLabelsColor(Color.rgb(0, 0, 0));
        chartView = ChartFactory.getPieChartView(getActivity(), categorySeries, renderer);

        LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.pnlChart);
        linearLayout.removeAllViews();
        linearLayout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        renderer.setXLabelsColor(Color.rgb(240, 240, 255));
    }

    private void drawAreaChart(Date[] strLabels, int[] counts) {
        // A single time series holds every point and takes the category name as its title.
        TimeSeries timeSeries = new TimeSeries(getDataTypeLabel(dataType));

        for(int i=0; i < strLabels.length; i++){
            timeSeries.add(strLabels[i], counts[i]);
        }

        LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.pnlChart);
        linearLayout.removeAllViews();

        chartView = ChartFactory.getTimeChartView(getActivity(), dataset, renderer, getDateFormat());

        XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
        // Fills the area under the line, which turns the line chart into an area chart.
        xyRenderer.setFillBelowLine(true);
        renderer.addSeriesRenderer(xyRenderer);

        linearLayout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        dataset.addSeries(timeSeries);

        // Unlike bar and pie, the area chart gives its X labels a visible colour so the dates on
        // the time axis can be read.
        renderer.setXLabelsColor(Color.BLACK);
    }

    /**
     * Lists ChartPeriod in declaration order and checks the current grouping by its ordinal.
     */
    final void showGroupByDialog() {
        String[] dialogList = new String[ChartPeriod.values().length];

        int i = 0;
        for (ChartPeriod period : ChartPeriod.values()) {
            dialogList[i++] = getGroupByLabel(period);
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.group_by_)
                .setSingleChoiceItems(dialogList, getGroupBy().ordinal(), new ChartsOptionDialogListener(this))
                .show();
    }

    /**
     * Builds matching label and checked-state arrays from the active collection's categories, one
     * position per category.
     */
    final void showCollectionDialog() {
        String[] labelsList = new String[AppContext.getActiveCollection().categories.size()];
        boolean[] selectedList = new boolean[AppContext.getActiveCollection().categories.size()];

        int i=0;
        // The cast lets the loop read each CollectionCategory's label and selected flag.
        for (CollectionCategory collection : (ArrayList<CollectionCategory>) AppContext.getActiveCollection().categories) {
            labelsList[i] = collection.label;
            selectedList[i] = collection.selected;
            i++;
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.chart_data)
                .setMultiChoiceItems(labelsList, selectedList, new ChartsMultiChoiceListener(this))
                .setPositiveButton(R.string.done, new ChartsDismissListener(this))
                .setOnCancelListener(new ChartsCancelListener(this))
                .show();
    }

    /**
     * Turns the map into parallel label and count arrays in insertion order, then draws them as
     * stacked bars or a pie.
     */
    private void drawCategoryChart(LinkedHashMap seriesMap) {
        String[] strLabels = new String[seriesMap.keySet().size()];
        int[] values = new int[seriesMap.keySet().size()];

        // populate arrays
        int i = 0;
        for(Object s : seriesMap.keySet()) {
            strLabels[i] = ((ChartsEntry) seriesMap.get(s)).label;
            values[i] = ((ChartsEntry) seriesMap.get(s)).count;

            i++;
        }

        // Bar and Pie are the two chart types drawn from here.
        if (chartType.equals(ChartType.Bar)) {
            drawStackedBarChart(strLabels, values);
        } else if (chartType.equals(ChartType.Pie)) {
            drawPieChart(strLabels, values);
        }

    }

    /**
     * Counts profiles per review value, keyed by its decimal string. The label is created once,
     * when the key is first seen.
     */
    private void addReviewItem(LinkedHashMap seriesMap, int rating, int count) {
        String key = String.format("%d", rating);

        ChartsEntry chartsItem = (ChartsEntry) seriesMap.get(key);

        if (chartsItem == null) {
            String label = AppContext.getString2(R.string.unreviewed);

            // Values 1 to 9 rise in half-star steps from 1 star: 4 gives "2 1/2 stars" and 9 gives
            // "5 stars". Any other value, such as 0, keeps the "unreviewed" label.
            switch (rating) {
                case 1:
                    label = "1 " + AppContext.getString2(R.string.star);
                    break;

                case 2:
                    label = "1 1/2 " + AppContext.getString2(R.string.stars);
                    break;

                case 3:
                    label = "2 " + AppContext.getString2(R.string.stars);
                    break;

                case 4:
                    label = "2 1/2 " + AppContext.getString2(R.string.stars);
                    break;

                case 5:
                    label = "3 " + AppContext.getString2(R.string.stars);
                    break;

                case 6:
                    label = "3 1/2 " + AppContext.getString2(R.string.stars);
                    break;

                case 7:
                    label = "4 " + AppContext.getString2(R.string.stars);
                    break;

                case 8:
                    label = "4 1/2 " + AppContext.getString2(R.string.stars);
                    break;

                case 9:
                    label = "5 " + AppContext.getString2(R.string.stars);
                    break;
            }

            chartsItem = new ChartsEntry(this);
            chartsItem.label = label;
            chartsItem.count = count;

            seriesMap.put(key, chartsItem);
        } else {
            chartsItem.count += count;
        }
    }

    /**
     * Gives each category its own series, with the value at its own x index and 0 everywhere else.
     * Stacked, this shows one bar per x position with its own colour and legend entry.
     */
    private void drawStackedBarChart(String[] strLabels, int[] values) {
        LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.pnlChart);
        linearLayout.removeAllViews();
        chartView = ChartFactory.getBarChartView(getActivity(), dataset, renderer, BarChart.Type.STACKED) ;
        linearLayout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        int maxValue = 0;

        int i = 0;
        // Tracing values [5, 3]: series "A (5)" gets points (0,5) and (1,0), and series "B (3)"
        // gets (0,0) and (1,3).
        for (int value : values) {
            String label = String.format("%s (%d)", strLabels[i], value);

            XYSeries series = new XYSeries(label);

            for(int k = 0; k<values.length; k++) {
                if (k == i) {
                    series.add(k, value);
                } else {
                    series.add(k, 0.0);
                }
            }

            maxValue = Math.max(maxValue, value);

            dataset.addSeries(series);

            SimpleSeriesRenderer simpleSeriesRenderer = new SimpleSeriesRenderer();
            simpleSeriesRenderer.setColor(seriesColors[i%seriesColors.length]);
            renderer.addSeriesRenderer(simpleSeriesRenderer);

            i++;
        }

        // The X range runs from -0.5 to the category count, and the Y range from 0 to the largest
        // count, which is 5 in the example above.
        renderer.setXAxisMin(-0.5d);
        renderer.setXAxisMax((double) values.length);
        renderer.setYAxisMin(0.0);
        renderer.setYAxisMax((double) maxValue);

        renderer.setXLabelsColor(Color.rgb(240, 240, 255));
    }

    /**
     * Skips genre id 0, the empty slot. Otherwise it creates or adds to the entry keyed by the
     * id's decimal string, labelled with the genre name.
     */
    private void addGenreItem(LinkedHashMap map, int genreId, int count) {
        if (genreId != 0) {
            String key = String.format("%d", genreId);

            ChartsEntry chartsItem = (ChartsEntry) map.get(key);
            if (chartsItem == null) {
                chartsItem = new ChartsEntry(this);
                chartsItem.label = DVDProfile.getGenreName(genreId);
                chartsItem.count = count;
                map.put(key, chartsItem);
            } else {
                chartsItem.count += count;
            }
        }
    }

    /**
     * Inflates the charts layout and attaches a listener to each control. It adds pnlChart to the
     * sliding menu's ignored views so that gestures on the chart are not taken by the menu, and
     * sets the activity title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.view_charts, container, false);

        findButton(v, R.id.btnChartDataType).setOnClickListener(new ChartsDataTypeClickListener(this));
        findButton(v, R.id.btnCategories).setOnClickListener(new ChartsCollectionClickListener(this));
        findImageButton(v, R.id.ibtnChartType).setOnClickListener(new ChartsChartTypeClickListener(this));
        findToggleButton(v, R.id.tbtnOption).setOnCheckedChangeListener(new ChartsGraphToggleListener(this));
        findButton(v, R.id.btnOption).setOnClickListener(new ChartsGroupByClickListener(this));

        ((RootSlidingFragmentActivity) getActivity()).getSlidingMenu().addIgnoredView(findView(v, R.id.pnlChart));

        getActivity().setTitle(R.string.collection_charts);

        // Calls refreshSelection only on a fresh creation, not when the fragment is rebuilt from
        // saved state.
        if (savedInstanceState == null) AppContext.getActiveCollection().refreshSelection();

        return v;

    }

    /**
     * Restores the category and chart type from the ordinals that onSaveInstanceState stored under
     * the same keys.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            dataType = ChartCategory.values()[savedInstanceState.getInt("chartDataType")];
            chartType = ChartType.values()[savedInstanceState.getInt("chartType")];
        }
    }

    /**
     * Shows the current or restored values on the data-type button and the chart-type icon.
     * Passing false keeps the restored chart type.
     */
    @Override
    public void onStart() {
        super.onStart();

        this.setDataType(dataType, false);
        this.setChartType(chartType);
    }

    /**
     * Saves both enums as ordinals under the keys that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("chartType", chartType.ordinal());
        outState.putInt("chartDataType", dataType.ordinal());

        super.onSaveInstanceState(outState);
    }

    /**
     * Runs on every resume. It syncs the option widgets to the stored preferences and then
     * redraws, so the chart reflects the current database and settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.updateOptionControls();
        this.refreshChart();
    }
}
