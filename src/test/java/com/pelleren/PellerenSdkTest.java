package com.pelleren;

import static com.fennevio.dvdprofiler.CollectionFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fennevio.dvdprofiler.ActivityMain;
import com.fennevio.dvdprofiler.util.AppContext;
import com.pelleren.util.CrashReporter;
import com.pelleren.util.SdkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The crash SDK set up at start, a crash saved by its handler, the trace offered at the next
 * start, and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class PellerenSdkTest {

    @Test
    public void crashIsSavedAndOfferedAgainAtTheNextStartWhileTheServerRefuses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        reset();
        startMain();
        // Set-up at start: device id made, crash handler installed; the server stand-in refused.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
        assertFalse(SdkUtils.getStringPreference(app, "uuid").isEmpty());
        assertEquals("", SdkUtils.getStringPreference(app, "secret_key"));

        // The crash happens on its own thread, so the test thread keeps running.
        Thread crashing = new Thread(() -> { throw new IllegalStateException("test crash"); });
        crashing.start();
        // After the join, the crashing thread's handler has finished.
        crashing.join();
        // The SDK's handler saves the trace, then hands the crash on to the handler before it.
        AssertionError handedOn = assertThrows(AssertionError.class, () -> waitForTasks());
        // The cause is the exception that was thrown, passed on unchanged by the SDK's handler.
        assertEquals("test crash", handedOn.getCause().getMessage());
        String trace = PellerenSdk.readOfflineCrash(app);
        // Passing the trace as the message shows the saved text if the check fails.
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: test crash"));

        // Next start, as after a set-up that reached the server (the stand-in never answers, so
        // the SDK's own calls store what that set-up stores): the saved trace is sent, the send
        // fails, and the trace is kept.
        SdkUtils.putStringPreference(app, "secret_key", "YOUR_PELLEREN_SECRET_KEY");
        SdkUtils.putStringPreference(app, "version_code", SdkUtils.getVersionCode(app));
        reset();
        // Logs are cleared so that the match below can come only from this start.
        ShadowLog.clear();
        ActivityController<ActivityMain> main = startMain();
        assertTrue(ShadowLog.getLogsForTag("PellerenAndroidSDK").stream()
                .anyMatch(log -> log.msg.equals("crashreport:server can't be reached")));
        // After the failed send, the saved trace and its file are both still there.
        assertEquals(trace, PellerenSdk.readOfflineCrash(app));
        // The file under getFilesDir is where the trace is kept between starts.
        assertTrue(new File(app.getFilesDir(), "pelleren.trace").exists());

        // The update check, a public call: the refusing server brings no update dialog.
        ShadowLog.clear();
        AppContext.getInstance2().analytics.startUpdateCheck(main.get());
        // The update check finishes only after the background tasks have run, so the log and
        // dialog checks must come after this.
        waitForTasks();
        assertTrue(ShadowLog.getLogsForTag("PellerenAndroidSDK").stream()
                .anyMatch(log -> log.msg.equals("checking updates")));
        // A null here means that no alert dialog was shown during the test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
