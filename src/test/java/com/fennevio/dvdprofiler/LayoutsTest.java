/*
 * Reflects over the generated R.layout class and inflates each layout it finds into a throwaway
 * parent, turning any runtime failure into an assertion that names the layout.
 */
package com.fennevio.dvdprofiler;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Every layout of the app inflates (in a Sherlock-themed activity). */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The theme goes on before the inflater is taken from the activity, so the layouts' theme
        // attributes resolve against it.
        activity.setTheme(R.style.Theme_Sherlock_Light);
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout parent = new FrameLayout(activity);
        for (Field layout : R.layout.class.getFields()) {
            if (layout.getName().startsWith("abs__")) continue; // ActionBarSherlock's own
            try {
                // A parent with attachToRoot false lets the root's layout params be built without
                // adding the view, so one parent serves every layout.
                assertNotNull(inflater.inflate(layout.getInt(null), parent, false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + layout.getName(), e);
            }
        }
    }
}
