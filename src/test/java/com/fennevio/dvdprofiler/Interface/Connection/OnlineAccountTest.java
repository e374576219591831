/*
 * Drives the online-account sign-in through Robolectric against a local online service that
 * records each request it receives. Before each test a fresh service with one account is started
 * and its URL is written into the app's preferences under ServiceUrl, so the app's sign-in calls
 * reach it; it is stopped after the test. The test walks the first-run interview to the sign-in
 * page, checks its links and its refusals, signs in and names the database. It then hands the
 * interview's result to the main screen by hand and turns parental control off, which reopens the
 * sign-in page for the same account.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import static com.fennevio.dvdprofiler.CollectionFixture.click;
import static com.fennevio.dvdprofiler.CollectionFixture.clickAlert;
import static com.fennevio.dvdprofiler.CollectionFixture.follow;
import static com.fennevio.dvdprofiler.CollectionFixture.noticeShown;
import static com.fennevio.dvdprofiler.CollectionFixture.type;
import static com.fennevio.dvdprofiler.CollectionFixture.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fennevio.dvdprofiler.ActivityMain;
import com.fennevio.dvdprofiler.CollectionFixture;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Interface.InitialInterview.ActivityInitialInterview;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.Model.sync.CollectionSync;
import com.fennevio.dvdprofiler.util.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.online.OnlineServiceStandIn;

/** Signing in to the online account (online service stand-in). */
@RunWith(RobolectricTestRunner.class)
public class OnlineAccountTest {
	/**
	 * A new temporary folder for each test, deleted after it; the service keeps its files in a
	 * folder under it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private OnlineServiceStandIn service;

	@Before
	public void setUp() throws Exception {
		CollectionFixture.reset();
		// A new service for every test, so the request list starts empty and only this test's
		// calls count.
		service = OnlineServiceStandIn.start(0, folder.newFolder("service"));
		service.addAccount("reviewer", "secret");
		// commit() writes the preference synchronously, so the URL is in place before any screen
		// reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.fennevio.dvdprofiler", 0).edit()
				.putString("ServiceUrl", service.getUrl()).commit();
	}

	@After
	public void tearDown() {
		// Stops the service so the next test starts its own.
		service.stop();
	}

	/**
	 * First run, "start new" → sign in: the account pages, empty fields, a wrong password, then the
	 * right one; naming saves the online database. Then turning parental control off asks for the
	 * account's password.
	 */
	@Test
	public void signInOnFirstRunAndParentalControl() {
		ActivityController<ActivityMain> main = CollectionFixture.startMain();
		// Main is paused and stopped before following, as it would be while the interview covers
		// it.
		main.pause().stop();
		ActivityController<ActivityInitialInterview> interview = follow(main.get(), ActivityInitialInterview.class);
		Activity a = interview.get();
		click(a, R.id.btnGetStarted);
		click(a, R.id.btnStartNewCollection);
		click(a, R.id.btnSignIn);

		click(a, R.id.btnCreateAccount);
		assertEquals("http://www.profiles.example/dvdpro/iPhone/signup.aspx", shadowOf(a).getNextStartedActivity().getDataString());
		TextView forgot = (TextView) a.findViewById(R.id.tvForgotPassword);
		((Spanned) forgot.getText()).getSpans(0, forgot.length(), URLSpan.class)[0].onClick(forgot);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.profiles.example/dvdpro/iPhone/ForgotPassword.aspx", page.getDataString());

		// Both fields are still empty here, so sign-in is refused before any request is sent.
		click(a, R.id.btnSignIn);
		assertTrue(noticeShown(a, a.getString(R.string.username_and_password_are_required_)));
		assertTrue(service.getRequests().isEmpty());

		type(a, R.id.txtUsername, "reviewer");
		type(a, R.id.txtPass, "wrong");
		click(a, R.id.btnSignIn);
		assertTrue(noticeShown(a, a.getString(R.string.login_failed)));
		// A refused password still goes through the service: that attempt leaves two recorded
		// requests, where the empty attempt left none.
		assertEquals(2, service.getRequests().size());

		type(a, R.id.txtPass, "secret");
		((CheckBox) a.findViewById(R.id.cbxSavePassword)).setChecked(true);
		click(a, R.id.btnSignIn);
		assertEquals(a.getString(R.string.sign_in_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		// The storage choice is clicked only when the page shows it.
		if (a.findViewById(R.id.btnInternalStorage) != null) click(a, R.id.btnInternalStorage);
		type(a, R.id.txtName, "My Online");
		click(a, R.id.btnSave);
		assertTrue(a.isFinishing());

		CollectionSync db = AppContext.getActiveDatabase();
		assertEquals(ConnectionType.ConnectionTypeLocalDPO, db.connectionType);
		assertEquals("reviewer", db.cachePath);
		assertEquals("secret", db.collectionName);
		// The fourth recorded request, counting the two from the refused attempt, is the login
		// post.
		assertTrue(service.getRequests().get(3).startsWith("POST /onlinecollections/iPhone/Login.aspx"));

		interview.pause().stop().destroy();
		main.restart();
		// The interview's result code is delivered to main through its shadow between restart and
		// resume, so main handles it before resuming.
		shadowOf(main.get()).receiveResult(interview.getIntent(), shadowOf(a).getResultCode(), null);
		main.resume();
		waitForTasks();
		// -1 picks the last row of the navigation menu.
		WiFiSyncTest.navigate(-1);
		click(main.get(), R.id.btnParentalControl);
		ToggleButton enable = (ToggleButton) main.get().findViewById(R.id.tbtnEnable);
		assertTrue(enable.isChecked());
		enable.performClick();
		waitForTasks();
		main.pause().stop();
		// Switching parental control off opens the sign-in page; its username comes from the saved
		// database and cannot be edited.
		ActivityController<ActivityDPOLogin> login = follow(main.get(), ActivityDPOLogin.class);
		Activity l = login.get();
		assertEquals("reviewer", ((TextView) l.findViewById(R.id.txtUsername)).getText().toString());
		assertFalse(l.findViewById(R.id.txtUsername).isEnabled());
		type(l, R.id.txtPass, "secret");
		click(l, R.id.btnSignIn);
		assertTrue(l.isFinishing());
		login.pause().stop().destroy();
		CollectionFixture.returnTo(main);
		// Only after the right password is parental control off, both in the saved setting and on
		// the toggle.
		assertFalse(AppContext.getInstance2().enabledAtStart);
		assertFalse(((ToggleButton) main.get().findViewById(R.id.tbtnEnable)).isChecked());
	}
}
