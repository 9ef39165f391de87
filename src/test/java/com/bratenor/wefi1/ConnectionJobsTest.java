/*
 * Plays the user and the system against the whole app, one process per test. Each test opens the
 * main screen through open, which starts requested services and accepts the EULA, usually waits
 * for the connected status, then drives buttons, the spots list and spot preference dialogs and
 * checks views, row texts, dialogs, notifications and the Wi-Fi device's state. Started activities
 * are kept in m_activities as a back stack, so openSpotsList, back and stopAll move them through
 * their lifecycles in the order the system would. Time passes only through run and runUntil, which
 * advance the main looper in 100 ms steps, start requested services and sleep so the engine's
 * threads make progress.
 */
package com.bratenor.wefi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenor.wefi1.dialog.ApPrefDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import logic.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.LoopbackServer;
import stubs.WifiDevice;

/**
 * The connection jobs from the start (each test a new process, see AppRunner): Robolectric creates
 * the Application from the manifest, the test plays the system and the user (Accept on the EULA,
 * clicks, Back), the engine runs on its own threads against the Wi-Fi device stand-in and the
 * loopback internet, and the test reads the screen, the spots list rows and the notifications.
 */
@RunWith(AppRunner.class)
@Config(shadows = WifiDevice.class)
public class ConnectionJobsTest {

	/**
	 * Length of one step: how far each step moves the main looper's clock, and how long it sleeps
	 * in real time.
	 */
	private static final long STEP_MS = 100;
	/**
	 * Longest wait of runUntil; the failed manual connect test also runs the app for this long.
	 */
	private static final long WAIT_MS = 60000;
	/** Spots the device hears (stubs/host/scan.txt). */
	private static final int SPOTS_HEARD = 5;
	/**
	 * The spot the engine joins first in these tests; blocking it makes the engine choose another.
	 */
	private static final String BEST_OPEN_SPOT = "CafeRoma Free";

	/**
	 * Back stack of started activities: index 0 is always the main screen, the last entry is the
	 * one in front.
	 */
	private final List<ActivityController<? extends Activity>> m_activities = new ArrayList<>();
	private LoopbackServer m_server;
	private Application m_app;
	/**
	 * Volatile so that the watchNotices thread sees stopAll set it and ends its loop.
	 */
	private volatile boolean m_stopped;

	@Before
	public void startStandIns() throws Exception {
		// Robolectric has already created the Application from the manifest when @Before runs.
		m_app = RuntimeEnvironment.getApplication();
		// Listens on port 80 of the loopback interface.
		m_server = LoopbackServer.start(80);
		// Each association the Wi-Fi device makes reports the SSID to the server.
		WifiDevice.onAssociation(m_server::setConnectedSsid);
	}

	/** The screens close (AppRunner ends the process after). */
	@After
	public void stopAll() {
		// Set first, so that the notice watcher ends before the screens close.
		m_stopped = true;
		// Finishes from the front of the stack backwards.
		for (int i = m_activities.size() - 1; i >= 0; i--) {
			m_activities.get(i).get().finish();
			// Only the front activity is still resumed, so only it is paused and stopped;
			// openSpotsList already stopped the main screen beneath it.
			if (i == m_activities.size() - 1)
				m_activities.get(i).pause().stop();
			m_activities.get(i).destroy();
		}
		// Null when LoopbackServer.start threw in @Before.
		if (m_server != null)
			m_server.stop();
	}

	@Test
	public void mainScreenShowsTheConnectionAndItsDialogs() throws Exception {
		WeFiApp main = openConnected();
		assertEquals(BEST_OPEN_SPOT, text(main, R.id.TextViewAP));
		assertTrue(main.findViewById(R.id.ImageViewSignal).isShown());
		assertEquals(R.drawable.autoconnecton, shadowOf(main.findViewById(R.id.ImageViewAutoCon).getBackground()).getCreatedFromResId());
		assertFalse(main.findViewById(R.id.ServerStatus).isShown());
		// At least one verified spot, and the four group counts together equal the 5 spots heard.
		int verified = Integer.parseInt(text(main, R.id.TextViewVer));
		assertTrue(verified >= 1);
		assertEquals(SPOTS_HEARD, verified + Integer.parseInt(text(main, R.id.TextViewGray))
				+ Integer.parseInt(text(main, R.id.TextViewCap)) + Integer.parseInt(text(main, R.id.TextViewLock)));

		main.findViewById(R.id.TextViewVer).performClick();
		Dialog legend = ShadowDialog.getLatestDialog();
		int legendTotal = 0;    // read from the engine again, after the server may have changed the groups
		for (int id : new int[] { R.id.TextViewVer, R.id.TextViewGray, R.id.TextViewCap, R.id.TextViewLock })
			legendTotal += Integer.parseInt(((TextView) legend.findViewById(id)).getText().toString().split(" - ")[0]);
		assertEquals(SPOTS_HEARD, legendTotal);

		main.findViewById(R.id.ButtonHelp).performClick();
		assertEquals(main.getString(R.string.whatIsWeFiText), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		main.findViewById(R.id.ButtonAction).performClick();
		// Robolectric records the browser intent instead of opening it, and the test reads its
		// data.
		assertEquals("http://www.google.com", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void wifiTurnsOffAndOnFromTheMainScreenAndTheSpotsList() throws Exception {
		WeFiApp main = openConnected();
		main.findViewById(R.id.ButtonToggle).performClick();
		// Turning Wi-Fi off shows the wifiOff status and raises no notification.
		runUntil(() -> main.getString(R.string.wifiOff).equals(text(main, R.id.TextViewStatus)));
		assertTrue(notices().isEmpty());
		main.findViewById(R.id.ButtonToggle).performClick();
		runUntil(() -> connected(main));

		SpotsListView list = openSpotsList(main);
		list.findViewById(R.id.ButtonWifi).performClick();
		// With Wi-Fi off the list has no rows at all, not even group titles.
		runUntil(() -> rows(list).isEmpty());
		list.findViewById(R.id.ButtonWifi).performClick();
		// Row 0 is a group title, so a position above 0 means the spot is listed again.
		runUntil(() -> row(list, BEST_OPEN_SPOT) > 0);
		back();
		runUntil(() -> connected(main));
	}

	@Test
	public void startupAsksToTurnWifiOnAndKeepsAlways() throws Exception {
		// Wi-Fi is off before the app opens, so startup asks to turn it on.
		wifi().setWifiEnabled(false);
		WeFiApp main = open();
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& main.getString(R.string.turnWiFiOnDlgTitle).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// The first item of the dialog; the final assertion shows it stores AlwaysTurnOn.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		runUntil(() -> connected(main));
		assertEquals(TurnWiFiOnPref.AlwaysTurnOn, ClientPrefs.getInstance().turnWiFiOnPref());
	}

	@Test
	public void manualModeStopsAutomaticConnectionAndAutoModeConnectsAgain() throws Exception {
		WeFiApp main = openConnected();
		// A tap on the auto-connect icon switches to manual mode; the icon changes to
		// autoconnectoff.
		main.findViewById(R.id.ImageViewAutoCon).performClick();
		runUntil(() -> shadowOf(main.findViewById(R.id.ImageViewAutoCon).getBackground()).getCreatedFromResId() == R.drawable.autoconnectoff);
		main.findViewById(R.id.ButtonToggle).performClick();
		runUntil(() -> main.getString(R.string.wifiOff).equals(text(main, R.id.TextViewStatus)));
		main.findViewById(R.id.ButtonToggle).performClick();
		// After Wi-Fi comes back in manual mode, the status shows AutoConOff instead of
		// connecting.
		runUntil(() -> main.getString(R.string.AutoConOff).equals(text(main, R.id.TextViewStatus)));
		run(5000);
		assertEquals(main.getString(R.string.AutoConOff), text(main, R.id.TextViewStatus));
		// Five more seconds pass with the status unchanged and no network joined, reported as
		// network id -1.
		assertEquals(-1, wifi().getConnectionInfo().getNetworkId());

		SpotsListView list = openSpotsList(main);
		// Auto mode switched on from the list makes the engine connect again once the main screen
		// is back.
		list.findViewById(R.id.ButtonAutoCon).performClick();
		back();
		runUntil(() -> connected(main));
	}

	@Test
	public void spotsListGroupsTheSpotsMarksTheConnectedOneAndRefreshes() throws Exception {
		WeFiApp main = openConnected();
		SpotsListView list = openSpotsList(main);
		List<String> rows = rows(list);
		// Row texts are the drawn strings joined by spaces, so the connected spot reads as its
		// SSID followed by the Connected text.
		assertEquals(list.getString(R.string.VerifiedListTitle), rows.get(0));
		assertEquals(BEST_OPEN_SPOT + " " + list.getString(R.string.Connected), rows.get(1));
		int open = rows.indexOf(list.getString(R.string.OpenListTitle));
		int captive = rows.indexOf(list.getString(R.string.CaptiveListTitle));
		int locked = rows.indexOf(list.getString(R.string.LockedListTitle));
		// Group titles appear in the order verified, open, captive, locked.
		assertTrue(1 < open && open < captive && captive < locked);
		assertEquals(List.of("Smith Home", "OfficeNet"), rows.subList(locked + 1, rows.size()));
		// 5 spots plus 4 group titles give 9 rows.
		assertEquals(SPOTS_HEARD + 4, rows.size());

		// Counts scan broadcasts before the refresh, so the wait below needs at least one new
		// scan.
		int scans = scans();
		list.onOptionsItemSelected(menuItem(list, R.string.refreshMenuStr));
		runUntil(() -> scans() > scans);
	}

	@Test
	public void autoConnectionPassesAKnownCaptiveSpotForTheNextWithProgressNoticesAndSound() throws Exception {
		WeFiApp main = openConnected();
		PreferenceManager.getDefaultSharedPreferences(m_app).edit() // the user's settings: progress notices, sound
				.putBoolean(main.getString(R.string.con_notif_checkbox), true).putBoolean(main.getString(R.string.sound_checkbox), true).commit();
		SpotsListView list = openSpotsList(main);
		// the server's topology answer marks GrandHotel Guest captive
		runUntil(() -> rows(list).indexOf("GrandHotel Guest") > rows(list).indexOf(list.getString(R.string.CaptiveListTitle)));
		// With the best open spot blocked, the next automatic choice has to be another spot.
		block(list, BEST_OPEN_SPOT);
		// The watcher starts before Wi-Fi is toggled, so short-lived notification titles are
		// caught as well.
		Set<String> seen = watchNotices();
		// Wi-Fi off and on again makes the engine search afresh.
		list.findViewById(R.id.ButtonWifi).performClick();
		runUntil(() -> rows(list).isEmpty());
		list.findViewById(R.id.ButtonWifi).performClick();
		back();
		runUntil(() -> connected(main));
		assertEquals("CityLibrary", text(main, R.id.TextViewAP));
		// The engine goes straight to CityLibrary, and no notice ever names the captive GrandHotel
		// Guest.
		assertInOrder(seen, "Searching...", "Connecting to CityLibrary", "Connected to CityLibrary");
		assertFalse(seen.contains("Connecting to GrandHotel Guest"));
		// Reads the private sound pool of the engine's sound manager, then asks Robolectric's
		// shadow whether the connect sound was played.
		SoundPool sounds = ReflectionHelpers.getField(Engine.m_soundMan, "m_pool");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.connect_sound));
	}

	@Test
	public void onlyCaptiveSpotsLeftPromptsAndOpensTheSpotsList() throws Exception {
		WeFiApp main = openConnected();
		SpotsListView list = openSpotsList(main);
		// With both open spots blocked, only captive spots are left to connect to.
		block(list, BEST_OPEN_SPOT);
		block(list, "CityLibrary");
		list.findViewById(R.id.ButtonWifi).performClick();
		runUntil(() -> rows(list).isEmpty());
		list.findViewById(R.id.ButtonWifi).performClick();
		back();
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& main.getString(R.string.OnlyCPDlgTitle).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// The positive button of the prompt asks for the spots list; one step lets the start go
		// through before the intent is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(STEP_MS);
		assertEquals(SpotsListView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void manualConnectWithPasswordKeepsFavouriteAndForgets() throws Exception {
		WeFiApp main = openConnected();
		SpotsListView list = openSpotsList(main);
		ApPrefDialog prefs = prefs(list, "Smith Home");
		// Smith Home is locked, so its dialog shows the password fields and starts with the
		// positive button disabled.
		assertTrue(prefs.findViewById(R.id.password_fields).isShown());
		assertFalse(prefs.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		((EditText) prefs.findViewById(R.id.ap_pref_password)).setText("home-secret");
		// Marks the spot as a favourite before connecting.
		prefs.findViewById(R.id.ap_pref_favorite).performClick();
		prefs.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runUntil(() -> rows(list).contains("Smith Home " + list.getString(R.string.Connected)));
		// WifiInfo reports the SSID of a configured network in double quotes.
		assertEquals("\"Smith Home\"", wifi().getConnectionInfo().getSSID());

		ApPrefDialog[] remembered = new ApPrefDialog[1]; // Forget shows once the engine knows the spot's profile
		// Reopens the dialog on every poll and keeps the latest one, until its Forget button (the
		// neutral button) becomes visible.
		runUntil(() -> (remembered[0] = prefs(list, "Smith Home")).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE);
		assertTrue(((CheckBox) remembered[0].findViewById(R.id.ap_pref_favorite)).isChecked());
		// Forget moves the row back under the locked title.
		remembered[0].getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		runUntil(() -> row(list, "Smith Home") > rows(list).indexOf(list.getString(R.string.LockedListTitle)));
		back();
		// After Forget the main screen still shows Smith Home as its spot.
		assertEquals("Smith Home", text(main, R.id.TextViewAP));
	}

	@Test
	public void failedManualConnectAlertsAndYesGoesBackToAutoMode() throws Exception {
		WeFiApp main = openConnected();
		SpotsListView list = openSpotsList(main);
		ApPrefDialog prefs = prefs(list, "OfficeNet");
		((EditText) prefs.findViewById(R.id.ap_pref_password)).setText("not-the-key"); // the device's key is in stubs/host/scan.txt
		prefs.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(WAIT_MS); // the engine tries 5 times, waiting up to 12 s each
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(list.getString(R.string.ManualConnectFailed1) + " OfficeNet"));
		// Yes on the failure alert returns to auto mode, which the icon shows after the main
		// screen reconnects.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		back();
		runUntil(() -> connected(main));
		assertEquals(R.drawable.autoconnecton, shadowOf(main.findViewById(R.id.ImageViewAutoCon).getBackground()).getCreatedFromResId());
	}

	/** A tap on the spot's row: its preferences dialog. */
	private static ApPrefDialog prefs(SpotsListView list, String ssid) {
		// The SSID must be listed; row returns -1 otherwise.
		ListView view = list.findViewById(R.id.ListViewSpots);
		int i = row(list, ssid);
		// Clicks the row with the view the adapter builds for it, using i as both position and id;
		// the dialog opened last is taken to be that spot's.
		view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
		return (ApPrefDialog) ShadowDialog.getLatestDialog();
	}

	private void block(SpotsListView list, String ssid) throws Exception {
		// Ticks Blocked, confirms, then runs one step so the engine can act on the choice.
		ApPrefDialog prefs = prefs(list, ssid);
		prefs.findViewById(R.id.ap_pref_blocked).performClick();
		prefs.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(STEP_MS);
	}

	/** The menu key: the activity's options menu built, the item with that title. */
	private static MenuItem menuItem(Activity a, int title) {
		// Builds the menu as the system does before showing it, then matches items on their title
		// text; a missing title fails with an AssertionError.
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (a.getString(title).equals(String.valueOf(menu.getItem(i).getTitle())))
				return menu.getItem(i);
		throw new AssertionError(a.getString(title) + " not in the menu");
	}

	/** Scans the device reported (its scan-results broadcasts). */
	private int scans() {
		int n = 0;
		// Robolectric keeps every broadcast sent since the app started, so the count only grows
		// within a test.
		for (Intent i : shadowOf(m_app).getBroadcastIntents())
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(i.getAction()))
				n++;
		return n;
	}

	/** The notification titles as they come, each once, as a user watching the status bar. */
	private Set<String> watchNotices() {
		// LinkedHashSet keeps the order titles were first seen and drops repeats; the synchronized
		// wrapper lets the watcher add titles while the test reads them.
		Set<String> seen = Collections.synchronizedSet(new LinkedHashSet<>());
		// Polls the notification manager without pausing until stopAll sets m_stopped; as a daemon
		// it cannot keep the JVM running.
		Thread watcher = new Thread(() -> {
			while (!m_stopped)
				seen.addAll(notices());
		});
		watcher.setDaemon(true);
		watcher.start();
		return seen;
	}

	private static void assertInOrder(Set<String> seen, String... expected) {
		List<String> copy;
		// Copied under the set's own lock, since iterating a synchronized set needs it.
		synchronized (seen) {
			copy = new ArrayList<>(seen);
		}
		// Each expected title must first appear later than the previous one: seen titles
		// [Searching..., A, Connecting to CityLibrary, Connected to CityLibrary] give indexes 0, 2
		// and 3 and pass, and a title never seen gives -1 and fails.
		int at = -1;
		for (String e : expected) {
			int next = copy.indexOf(e);
			assertTrue(e + " after " + at + " in " + copy, next > at);
			at = next;
		}
	}

	// ---- the user's and the system's part ----

	private WifiManager wifi() {
		return (WifiManager) m_app.getSystemService(Context.WIFI_SERVICE);
	}

	/** The launcher activity the manifest names, the services it asks for, Accept on the EULA. */
	private WeFiApp open() throws Exception {
		// Services the Application asked for at creation start before the launcher activity does.
		AppRunner.startRequestedServices();
		Intent launch = m_app.getPackageManager().getLaunchIntentForPackage(m_app.getPackageName());
		// The main screen becomes entry 0 of the back stack.
		WeFiApp main = (WeFiApp) start(Robolectric.buildActivity(WeFiApp.class, launch));
		run(STEP_MS);
		// After one step, the latest alert dialog is taken to be the EULA.
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(STEP_MS);
		return main;
	}

	private WeFiApp openConnected() throws Exception {
		WeFiApp main = open();
		runUntil(() -> connected(main));
		return main;
	}

	/** The spots list button: the main screen goes to the back, the list comes up. */
	private SpotsListView openSpotsList(WeFiApp main) throws Exception {
		main.findViewById(R.id.ButtonSpotsView).performClick();
		// Robolectric records the started intent without opening the activity, so the test stops
		// the main screen and builds the list from that intent itself.
		Intent next = shadowOf(main).getNextStartedActivity();
		m_activities.get(0).pause().stop();
		SpotsListView list = (SpotsListView) start(Robolectric.buildActivity(SpotsListView.class, next));
		run(STEP_MS);
		return list;
	}

	/** Back from the spots list to the main screen. */
	private void back() throws Exception {
		// Leaving the list: the front activity pauses, the main screen restarts and resumes, and
		// only then is the list stopped and destroyed, as on a Back press.
		ActivityController<? extends Activity> top = m_activities.remove(m_activities.size() - 1);
		top.pause();
		m_activities.get(0).restart().resume();
		top.stop().destroy();
		run(STEP_MS);
	}

	private Activity start(ActivityController<? extends Activity> controller) {
		m_activities.add(controller);
		// setup takes the activity through create, start and resume.
		return controller.setup().get();
	}

	private static boolean connected(Activity main) {
		// Connected only while the status text equals the connectedTo string exactly.
		return main.getString(R.string.connectedTo).equals(text(main, R.id.TextViewStatus));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Titles of the notifications shown. */
	private List<String> notices() {
		List<String> titles = new ArrayList<>();
		for (Notification n : shadowOf((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			titles.add(String.valueOf(shadowOf(n).getContentTitle()));
		return titles;
	}

	/** Position of the spot's row in the list, -1 when not listed. */
	private static int row(SpotsListView list, String ssid) {
		// A prefix match, so the connected row "CityLibrary" plus the Connected text still matches
		// "CityLibrary"; the first matching row wins.
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).startsWith(ssid))
				return i;
		return -1;
	}

	/** The spots list as shown: the texts each row draws. */
	private static List<String> rows(SpotsListView list) {
		ListView view = list.findViewById(R.id.ListViewSpots);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			StringBuilder row = new StringBuilder();
			// Each row view is drawn onto a 480×100 bitmap whose canvas collects the text of every
			// drawText(String, float, float, Paint) call, in drawing order.
			view.getAdapter().getView(i, null, view).draw(new Canvas(Bitmap.createBitmap(480, 100, Bitmap.Config.ARGB_8888)) {
				@Override
				public void drawText(String text, float x, float y, Paint paint) {
					// Joins texts with single spaces, so a row that draws "OfficeNet" and then
					// "Connected" reads "OfficeNet Connected".
					row.append(row.length() > 0 ? " " : "").append(text);
				}
			});
			rows.add(row.toString());
		}
		return rows;
	}

	private void runUntil(BooleanSupplier done) throws Exception {
		// Checks before each step, so a condition that already holds returns without running any
		// time.
		long end = System.currentTimeMillis() + WAIT_MS;
		while (!done.getAsBoolean()) {
			// Fails once WAIT_MS of wall time has passed without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			run(STEP_MS);
		}
	}

	/** The main looper's due work, the services asked for meanwhile, then time for the engine's threads. */
	private void run(long ms) throws Exception {
		// Runs ms rounded up to whole steps: run(150) takes two steps and moves the looper 200 ms.
		// Unlike AppRunner.step, each step moves the clock by exactly STEP_MS, however long the
		// step really took.
		for (long t = 0; t < ms; t += STEP_MS) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
			AppRunner.startRequestedServices();
			Thread.sleep(STEP_MS);
		}
	}
}
