package com.fennevio.dvdprofiler.Interface.Charts;

import static com.fennevio.dvdprofiler.CollectionFixture.*;
import static com.fennevio.dvdprofiler.Interface.Settings.SettingsTest.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fennevio.dvdprofiler.ActivityMain;
import com.fennevio.dvdprofiler.CollectionFixture;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The charts page, drawn through the AChartEngine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    /** Picks a data type in the data dialog, as the user does. */
    static void pickDataType(Activity a, int position) {
        click(a, R.id.btnChartDataType);
        shadowOf(latestAlert()).clickOnItem(position);
        waitForTasks();
    }

    /** The texts the chart on the page draws (labels, legend, axes) on an 800x600 canvas. */
    static List<String> drawnTexts(Activity a) {
        LinearLayout panel = (LinearLayout) a.findViewById(R.id.pnlChart);
        // Exactly one child means each redraw replaces the chart rather than adding another view
        // to the panel.
        assertEquals(1, panel.getChildCount());
        View chart = panel.getChildAt(0);
        assertTrue(chart instanceof GraphicalView);
        final List<String> texts = new ArrayList<String>();
        // The view is measured and laid out first so it has an 800x600 size to draw into; the
        // labels drawn depend on that area.
        chart.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 800, 600);
        // The canvas records each string instead of painting it, so the assertions see every
        // label, legend entry and axis value the chart would put on screen.
        chart.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void chartsOfEachDataType() {
        CollectionFixture f = create();
        ActivityMain a = f.main.get();
        openPage(a, "Charts");
        assertEquals(a.getString(R.string.collection_charts), a.getTitle().toString());

        // Each of the 9 data types: its name on the button and a chart of the Owned category.
        String[] labels = { "Genres", "Ratings", "Production years", "Release dates", "Media types",
                "Countries of origin", "Localities", "Purchase dates", "Reviews" };
        // A null entry skips the text check for that data type. The others are labels of the
        // fixture's Owned profile, such as "G (1)" for one profile rated G.
        String[] drawn = { null, "G (1)", "None (1)", "Release dates", "DVD (1)", null,
                "United States (1)", "Purchase dates", null };
        for (int i = 0; i < labels.length; i++) {
            pickDataType(a, i);
            assertEquals(labels[i], text(a, R.id.btnChartDataType));
            List<String> texts = drawnTexts(a);
            if (drawn[i] != null) assertTrue(labels[i] + ": " + texts, texts.contains(drawn[i]));
        }
        // Reviews: only unreviewed profiles, and empty reviews are left out by default.
        assertTrue(drawnTexts(a).isEmpty());

        // Localities start as a pie; the chart-type button makes it a bar chart (with axes).
        pickDataType(a, 6);
        // A pie draws no axes, so "0" shows up only once the chart is a bar chart.
        assertFalse(drawnTexts(a).contains("0"));
        click(a, R.id.ibtnChartType);
        List<String> bar = drawnTexts(a);
        assertTrue(bar.contains("0") && bar.contains("United States (1)"));

        // The category choice: add Ordered and Wish list; Done redraws.
        click(a, R.id.btnCategories);
        AlertDialog categories = latestAlert();
        shadowOf(categories).clickOnItem(1);
        shadowOf(categories).clickOnItem(2);
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        List<String> all = drawnTexts(a);
        // After Done the counts take in all three categories, so United States goes from 1 to 2.
        assertTrue(all.toString(), all.contains("United States (2)") && all.contains("Canada (1)"));
        // Re-made (e.g. turned), the page keeps the choice.
        f.main.recreate();
        waitForTasks();
        // recreate builds a new activity, so the reference is fetched again from the controller.
        a = f.main.get();
        assertTrue(drawnTexts(a).contains("Canada (1)"));

        // Purchase dates: an area chart grouped by week, then by month and by year.
        pickDataType(a, 7);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnOption).getVisibility());
        assertEquals("Week", text(a, R.id.btnOption));
        click(a, R.id.btnOption);
        shadowOf(latestAlert()).clickOnItem(1);
        waitForTasks();
        assertEquals("Month", text(a, R.id.btnOption));
        // The month label is the first day of the current month, so the test expects a purchase in
        // the current month.
        String month = new SimpleDateFormat("MMM dd, yyyy").format(AppContext.startOfMonth(AppContext.getToday()));
        assertTrue(drawnTexts(a).contains(month));
        click(a, R.id.btnOption);
        shadowOf(latestAlert()).clickOnItem(2);
        waitForTasks();
        String year = new SimpleDateFormat("yyyy").format(AppContext.getToday());
        assertTrue(drawnTexts(a).contains(year));
        // The grouping is stored as its list position, with 2 for Year, under this preference key.
        assertEquals(2, AppContext.getPrefInt("Charts_purchase_grouping", 0));
    }

    /** The option toggles: "first only" for countries, "exclude empty" for reviews. */
    @Test
    public void optionTogglesChangeWhatIsCounted() {
        CollectionFixture f = create();
        ActivityMain a = f.main.get();
        openPage(a, "Charts");

        // A custom entry has no country of origin (0) in its three origin columns.
        pickDataType(a, 5);
        assertEquals("First only:", text(a, R.id.tvOption));
        assertTrue(((ToggleButton) a.findViewById(R.id.tbtnOption)).isChecked());
        // " (1)" is the empty country name with its count. Turning first-only off counts all three
        // origin columns, which gives 3.
        assertTrue(drawnTexts(a).contains(" (1)"));
        click(a, R.id.tbtnOption);
        assertTrue(drawnTexts(a).contains(" (3)"));

        pickDataType(a, 8);
        // With exclude-empty on, the chart draws nothing. Turning it off shows the single
        // unreviewed profile.
        assertTrue(drawnTexts(a).isEmpty());
        click(a, R.id.tbtnOption);
        assertTrue(drawnTexts(a).contains("Unreviewed (1)"));
    }
}
