/*
 * Drives the first-run interview under Robolectric. Setup resets the fixture, starts the main
 * activity, stops it and follows the interview activity it opens. The tests then click buttons and
 * press Back. After each step they check which fragment or panel is shown, which web page was
 * started and which connection type the shared app context now holds. The first test walks every
 * screen and ends with Back on the first screen, whose Yes finishes the interview; a canceled
 * result then finishes main. The second test checks that a recreated interview keeps its screen.
 */
package com.fennevio.dvdprofiler.Interface.InitialInterview;

import static com.fennevio.dvdprofiler.CollectionFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.fennevio.dvdprofiler.ActivityMain;
import com.fennevio.dvdprofiler.Interface.Connection.FragmentConnectionLocalStorage;
import com.fennevio.dvdprofiler.Interface.Connection.FragmentConnectionName;
import com.fennevio.dvdprofiler.Interface.Connection.FragmentDPOLogin;
import com.fennevio.dvdprofiler.Interface.Connection.FragmentWiFiSettings;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The first-run interview, each of its screens, and Back on its first screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityInitialInterviewTest {

    /**
     * Kept so the first test can restart main and deliver the interview's canceled result to it.
     */
    private ActivityController<ActivityMain> main;
    /**
     * Gives both the interview activity and the intent it was started with; that intent is later
     * passed back to main as the request.
     */
    private ActivityController<ActivityInitialInterview> interview;

    @Before
    public void firstRun() {
        reset();
        main = startMain();
        // Main is paused and stopped before following, as the interview comes to the foreground in
        // its place.
        main.pause().stop();
        interview = follow(main.get(), ActivityInitialInterview.class);
    }

    private static void pressBack(Activity a) {
        // Both key down and key up are sent, because Android's Activity runs its Back handling on
        // the key-up of KEYCODE_BACK.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Lets posted fragment transactions and dialogs settle before the caller checks what is
        // shown.
        waitForTasks();
    }

    private static String browsed(Activity a) {
        // Robolectric's getNextStartedActivity removes the intent from its queue, so each call
        // here consumes one started activity.
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    private static ConnectionType chosenType() {
        // Reads the connection the interview's buttons store in the app context singleton.
        return AppContext.getInstance2().getConnection().connectionType;
    }

    @Test
    public void eachScreenOpensItsNextAndBackAsksBeforeLeaving() {
        ActivityInitialInterview a = interview.get();
        // Get Started swaps panels inside the same start fragment, so the fragment itself does not
        // change here.
        assertEquals(View.VISIBLE, a.findViewById(R.id.pnlStart).getVisibility());
        click(a, R.id.btnGetStarted);
        assertEquals(View.GONE, a.findViewById(R.id.pnlStart).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pnlUsePC).getVisibility());
        click(a, R.id.btnFindOutMore);
        assertEquals("http://www.vendor.example/iPhone/DBTypes.aspx", browsed(a));

        click(a, R.id.btnConnectToDesktop);
        assertTrue(shown(a) instanceof FragmentInitialInterviewConnectToDesktop);
        click(a, R.id.btnHelpMeChoose);
        assertEquals("http://www.vendor.example/dvdpro/iosandroidsyncsetup.aspx", browsed(a));
        click(a, R.id.btnWiFi);
        assertTrue(shown(a) instanceof FragmentInitialInterviewWiFiConfirm);
        click(a, R.id.btnCancel);
        assertTrue(shown(a) instanceof FragmentInitialInterviewConnectToDesktop);
        click(a, R.id.btnWiFi);
        click(a, R.id.btnConnect);
        assertTrue(shown(a) instanceof FragmentWiFiSettings);
        assertEquals(ConnectionType.ConnectionTypeLocalWiFi, chosenType());
        // Back on a later screen goes one screen back, without asking.
        pressBack(a);
        // The first Back leaves the Wi-Fi settings for the confirm screen and the second reaches
        // the connect-to-desktop screen.
        pressBack(a);
        assertTrue(shown(a) instanceof FragmentInitialInterviewConnectToDesktop);
        click(a, R.id.btnDPO);
        assertTrue(shown(a) instanceof FragmentDPOLogin);
        assertEquals(ConnectionType.ConnectionTypeLocalDPO, chosenType());
        pressBack(a);
        // The two presses go from the online login to connect-to-desktop, then to the start
        // fragment.
        pressBack(a);

        assertTrue(shown(a) instanceof FragmentInitialInterviewStart);
        // The usage panel is still showing, so returning by Back keeps the panel state rather than
        // starting over.
        assertEquals(View.VISIBLE, a.findViewById(R.id.pnlUsePC).getVisibility());
        click(a, R.id.btnStartNewCollection);
        assertTrue(shown(a) instanceof FragmentInitialInterviewStartNew);
        click(a, R.id.btnSignIn);
        assertTrue(shown(a) instanceof FragmentDPOLogin);
        pressBack(a);
        // External storage is reported as mounted before a local database is chosen, because the
        // storage screen follows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(a, R.id.btnLocalDatabase);
        assertTrue(shown(a) instanceof FragmentConnectionLocalStorage);
        assertEquals(ConnectionType.ConnectionTypeLocalOnly, chosenType());
        click(a, R.id.btnInternalStorage);
        assertTrue(shown(a) instanceof FragmentConnectionName);
        pressBack(a);
        pressBack(a);
        // Three presses step back from the name screen through local storage and start-new to the
        // first screen.
        pressBack(a);

        // On the first screen Back asks; No stays, Yes leaves, and the app closes with no database.
        assertTrue(shown(a) instanceof FragmentInitialInterviewStart);
        pressBack(a);
        // No keeps the interview open; a second Back shows the dialog again for Yes.
        clickAlert(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        pressBack(a);
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        main.restart();
        // The main activity is restarted and handed RESULT_CANCELED for the interview's intent. On
        // resume it finishes, so leaving the interview closes the app.
        shadowOf(main.get()).receiveResult(interview.getIntent(), Activity.RESULT_CANCELED, null);
        main.resume();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void recreatedInterviewKeepsItsScreen() {
        click(interview.get(), R.id.btnGetStarted);
        click(interview.get(), R.id.btnStartNewCollection);
        // Recreate destroys and rebuilds the activity, so the start-new fragment has to come back
        // from saved state.
        interview.recreate();
        waitForTasks();
        assertTrue(shown(interview.get()) instanceof FragmentInitialInterviewStartNew);
    }
}
