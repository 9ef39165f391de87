/*
 * Walks the main screen's features from the user's press to what is shown: Find Wi-Fi with a found
 * or manual location, the mapping panels and page for a spot, and the settings for the state
 * notification, Wi-Fi settings and sign-out. It also covers the hidden settings reached by a click
 * and a long click. The helpers act on a view or dialog and then idle the main looper so posted
 * work runs. runUntil also advances the looper clock by 100 ms on each poll so the engine's timers
 * fire. The mapping test runs a LoopbackServer and the hidden settings test a GreenMail host, and
 * each stops its server in finally.
 */
package com.bratenor.wefi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import com.bratenor.sdk.common.WeFiApCategories;
import com.bratenor.types.Bssid;
import com.icegreen.greenmail.util.GreenMail;

import logic.Engine;
import logic.EnginePrefs;
import logic.EngineService;
import logic.WeFiVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sdk.Client2Engine;

import stubs.LoopbackServer;
import stubs.WifiDevice;

import util.General;
import util.LogSection;
import util.Logger;
import util.Prefs;

/** The main screen's jobs, each from the button the user presses to what is shown. */
@RunWith(AppRunner.class)
public class ScreensTest {

	/** Presses Find Wi-Fi and waits for the location dialog the app then shows. */
	private static AlertDialog findWiFi(Activity main) throws Exception {
		// Each call waits first for canLaunchFindWiFi, because one test presses the button three
		// times in a row.
		AppRunner.until("find Wi-Fi free", () -> Engine.m_findWiFiMan.canLaunchFindWiFi());
		main.findViewById(R.id.ButtonFindWiFi).performClick();
		// The dialog is read right after the click, so it must be shown synchronously; the cast
		// fails if it is not an AlertDialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return (AlertDialog) dialog;
	}

	@Test
	public void findWiFiOpensThePageForTheLocationFoundOrEnteredManually() throws Exception {
		Activity main = AppRunner.openLauncher();
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// With both providers enabled the app asks for location updates, which the test waits for
		// before it simulates a fix.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		findWiFi(main);
		AppRunner.until("location asked", () -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
		// The fix's latitude and longitude reach the page URL as lat and lng with the same digits.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(32.0853);
		here.setLongitude(34.7818);
		shadowOf(lm).simulateLocation(here);
		AppRunner.until("page opened", () -> shadowOf(main).peekNextStartedActivity() != null);
		Activity page = AppRunner.open(shadowOf(main).getNextStartedActivity());
		String url = shadowOf((WebView) page.findViewById(R.id.webkit)).getLastLoadedUrl();
		// The loaded URL starts with the ctlClient path and id 77 and ends with the simulated
		// coordinates.
		assertTrue(url, url.startsWith("http://social.example/ctlClient/?id=77&") && url.endsWith("&lat=32.0853&lng=34.7818"));
		// A map link on the page opens the maps app; the page does not load it.
		WebView web = page.findViewById(R.id.webkit);
		// shouldOverrideUrlLoading returns true for the geo: link and starts an activity with that
		// URI as its data.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "geo:32.0853,34.7818"));
		assertEquals("geo:32.0853,34.7818", shadowOf(page).getNextStartedActivity().getDataString());

		// The neutral button skips location and opens FindWifiActivity with an urlSuffix starting
		// id=73 instead of 77.
		findWiFi(main).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppRunner.until("manual page opened", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent manual = shadowOf(main).getNextStartedActivity();
		assertEquals(FindWifiActivity.class.getName(), manual.getComponent().getClassName());
		assertTrue(manual.getStringExtra("urlSuffix").startsWith("id=73&"));

		// The negative button only dismisses the dialog, so no activity is started and
		// getNextStartedActivity returns null.
		findWiFi(main).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRunner.until("dialog gone", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** The page a mapping panel opens from the main screen, with the category it was given. */
	private static String mappingPage(Activity main, int button) throws Exception {
		main.findViewById(button).performClick();
		// The click must start UserMappingActivity at once; that intent is then opened and its
		// loaded URL returned for the caller to match.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(UserMappingActivity.class.getName(), intent.getComponent().getClassName());
		return shadowOf((WebView) AppRunner.open(intent).findViewById(R.id.webkit)).getLastLoadedUrl();
	}

	/** As AppRunner.until, with the main looper's clock running for the engine's timers. */
	private static void runUntil(String what, BooleanSupplier cond) throws Exception {
		AppRunner.until(what, () -> {
			// Advancing the clock 100 ms on every poll makes delayed timers fire while the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.getAsBoolean();
		});
	}

	/**
	 * Connected by itself to a spot the server has not mapped (stubs/host/spots.txt), the main screen
	 * shows the mapping panel, with the mapping notification and sound after the server's connect;
	 * its buttons open the mapping page with the category, whose script bridge reaches the engine.
	 * Connected by the user to a spot the server has mapped, the edit panel shows its name, category
	 * and address.
	 */
	@Test
	@Config(shadows = WifiDevice.class)
	public void mappingPanelsFollowTheServersMapOfTheSpotAndOpenTheMappingPage() throws Exception {
		// A LoopbackServer on port 80 answers the app's requests, and WifiDevice calls
		// setConnectedSsid on each association so the server's replies follow the spot connected
		// to.
		LoopbackServer server = LoopbackServer.start(80);
		WifiDevice.onAssociation(server::setConnectedSsid);
		try {
			Prefs.getInstance(RuntimeEnvironment.getApplication()).setBoolean("PlaySound", true);    // sound on, kept by an earlier version
			Activity main = AppRunner.openLauncher();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();    // EULA: the start moves it to its new key
			// The new-mapping panel shows and the edit panel does not, because the spot joined by
			// itself is not mapped by the server.
			runUntil("mapping panel", () -> main.findViewById(R.id.UserMappingNew).isShown());
			assertFalse(main.findViewById(R.id.UserMappingEdit).isShown());
			NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification is checked for null first, because until the server's connect
			// completes the id may be unposted or hold another title.
			runUntil("mapping notification", () -> shadowOf(nm).getNotification(R.string.app_name) != null && main.getString(R.string.mapping_notification_title)
					.equals(shadowOf(nm).getNotification(R.string.app_name).extras.getString(Notification.EXTRA_TITLE)));
			// The SoundPool is read from the sound manager's private m_pool field to check that
			// the mapping sound was played, which depends on the sound setting moved at the start.
			SoundPool sounds = ReflectionHelpers.getField(Engine.m_soundMan, "m_pool");
			assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.mapping_woohoo_sound));

			// The restaurant button's page has id 90 and ends with ctg set to the category's
			// numeric value.
			assertTrue(mappingPage(main, R.id.ButtonUserMappingRestaurant).matches(
					"http://social\\.example/ctlClient/\\?id=90#.*&ctg=" + WeFiApCategories.RESTAURANT.getValue()));
			// The Other button shows a list of categories instead; item 6 is Airport, and the
			// started intent carries its value as mappingCategory.
			main.findViewById(R.id.ButtonUserMappingOther).performClick();
			choose(6);    // Airport
			assertEquals(WeFiApCategories.AIRPORT.getValue(), shadowOf(main).getNextStartedActivity().getIntExtra("mappingCategory", 0));
			Activity page = AppRunner.open(new Intent(main, UserMappingActivity.class));
			// The interface registered under the name wefi is what the page's script calls, and
			// the test calls its methods directly.
			WebViewActivity.JavaScriptInterface wefi = (WebViewActivity.JavaScriptInterface)
					shadowOf((WebView) page.findViewById(R.id.webkit)).getJavascriptInterface("wefi");
			// setCnu with "7" stores user id 7, mappingCompleted changes the notification to a
			// connected one, and finish closes the page.
			wefi.setCnu("7");
			assertEquals(7, EnginePrefs.getInstance().getUserId());
			wefi.mappingCompleted();
			assertTrue(shadowOf(nm).getNotification(R.string.app_name).extras.getString(Notification.EXTRA_TITLE).startsWith("Connected to"));
			wefi.finish();
			assertTrue(page.isFinishing());

			Client2Engine.manualConnect(General.cloneAccessPointItf(Engine.m_apListMan.findAPInList(Bssid.FromString("02:1a:11:00:00:02"))), null);    // CityLibrary, picked in the spots list
			// A manual connect to a spot the server has mapped brings up the edit panel, showing
			// the server's name cut with an ellipsis, the category and a two-line address.
			runUntil("edit panel", () -> main.findViewById(R.id.UserMappingEdit).isShown());
			assertEquals("Camden Lib..., " + WeFiApCategories.LIBRARY.getDisplayName(), text(main, R.id.userMappingPlaceAndCategory));
			assertEquals("40 Crowndale Road", text(main, R.id.userMappingAddressStreet));
			assertEquals("Camden, London, UK", text(main, R.id.userMappingAddressRest));
			// The edit button opens the mapping page with id 97.
			assertTrue(mappingPage(main, R.id.mappingEditButton).contains("?id=97#"));
		} finally {
			server.stop();
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("deprecation")
	@Test
	public void settingsDriveTheStateNotificationOpenWiFiSettingsAndSignOut() throws Exception {
		Activity main = AppRunner.openLauncher();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();    // EULA
		AppRunner.until("engine running", () -> WeFiActivity.getState() != null);
		Engine.m_cpBridge.setUserId(7);    // signed in, as the mapping page does
		shadowOf(main).clickMenuItem(WeFiActivity.MENU_ITEM_SETTINGS);
		PrefsView settings = (PrefsView) AppRunner.open(shadowOf(main).getNextStartedActivity());

		// The state-notification checkbox depends on the connected-notification list: value "2"
		// disables it and "0" enables it again.
		CheckBoxPreference stateNotif = (CheckBoxPreference) settings.findPreference(settings.getString(R.string.con_notif_checkbox));
		ListPreference inetNotif = (ListPreference) settings.findPreference(settings.getString(R.string.inet_notif));
		inetNotif.setValue("2");    // no connected notification: no state notifications either
		assertFalse(stateNotif.isEnabled());
		inetNotif.setValue("0");
		assertTrue(stateNotif.isEnabled());
		stateNotif.setChecked(true);
		// With state notifications checked, turning auto-connect off posts a notification titled
		// with the new state, and unchecking removes it at once.
		main.findViewById(R.id.ImageViewAutoCon).performClick();    // the next state: auto-connect off
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		AppRunner.until("state notification", () -> shadowOf(nm).getNotification(R.string.app_name) != null);
		assertEquals("Auto-Connect is turned off", shadowOf(nm).getNotification(R.string.app_name).extras.getString(Notification.EXTRA_TITLE));
		stateNotif.setChecked(false);
		assertNull(shadowOf(nm).getNotification(R.string.app_name));

		Preference standby = settings.findPreference(settings.getString(R.string.standby));
		// The listeners are called directly, as a tap would call them; standby opens the Wi-Fi IP
		// settings and shows a toast.
		standby.getOnPreferenceClickListener().onPreferenceClick(standby);
		assertEquals(Settings.ACTION_WIFI_IP_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
		assertEquals(settings.getString(R.string.wifiOnStandby_IP_SETTINGS_ToastText), ShadowToast.getTextOfLatestToast());

		Preference signOut = settings.findPreference(settings.getString(R.string.signout_fb_key));
		// Sign-out turns the user back into a guest and disables its own item.
		signOut.getOnPreferenceClickListener().onPreferenceClick(signOut);
		assertTrue(Engine.m_cpBridge.isUserGuest());
		assertFalse(signOut.isEnabled());
	}

	/** Taps the item of a preference screen, as the user does. */
	@SuppressWarnings("deprecation")
	private static void click(PreferenceActivity screen, int key) {
		// The root adapter lists the screen's preferences in order; onItemClick with the index of
		// the one whose key matches does what a tap does, and a key on no item clicks nothing.
		ListAdapter items = screen.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (screen.getString(key).equals(((Preference) items.getItem(i)).getKey()))
				screen.getPreferenceScreen().onItemClick(null, null, i, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an item of the list dialog shown. */
	private static void choose(int item) {
		// clickOnItem picks by index in the latest alert dialog, and the idle lets the listener's
		// posted work run.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("deprecation")
	private static String summary(PreferenceActivity screen, int key) {
		// getSummary must not be null here, or toString throws.
		return screen.findPreference(screen.getString(key)).getSummary().toString();
	}

	@SuppressWarnings("deprecation")
	@Test
	public void hiddenSettingsShowIdsListFilesMailTheLogSetLevelsAndRestartForANewServer() throws Exception {
		// The mail host starts before the app, so the send-log mail can be caught.
		GreenMail mail = AppRunner.mailHost();
		try {
			Activity main = AppRunner.openLauncher();
			// A click on the status text followed by a long click on the scan result text opens
			// the hidden settings.
			main.findViewById(R.id.TextViewStatus).performClick();
			main.findViewById(R.id.TextViewScanRes).performLongClick();
			HiddenSettings hidden = (HiddenSettings) AppRunner.open(shadowOf(main).getNextStartedActivity());
			assertEquals(WeFiVersion.weFiVer(), summary(hidden, R.string.wefi_ver));
			// Before any sign-in the summary shows cnu as -1, while cnc and cnr may be any
			// integers and os is 40000.
			assertTrue(summary(hidden, R.string.server_data).matches("cnc=-?\\d+,cnu=-1,cnr=-?\\d+,os=40000"));

			// Files list opens a screen whose list dialog shows the app's files, among them the
			// default shared preferences file.
			click(hidden, R.string.files_list);
			AppRunner.open(shadowOf(hidden).getNextStartedActivity());
			assertTrue(Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems())
					.contains("/shared_prefs/com.bratenor.wefi1_preferences.xml"));

			// Send log mails the debug log, and the subject names the current version.
			click(hidden, R.string.send_log);
			assertTrue(mail.waitForIncomingEmail(10000, 1));
			assertTrue(AppRunner.mails(mail).get(0).contains("Subject: = Debug Log  = in version " + WeFiVersion.weFiVer()));

			// Info starts disallowed for the Gui section; item 2 of the log level list allows it,
			// and item 1 of the cross log level list sets Debug.
			assertFalse(Logger.isLevelAllowed(LogSection.Gui, Log.INFO));
			click(hidden, R.string.log_level);
			choose(2);    // Info
			assertTrue(Logger.isLevelAllowed(LogSection.Gui, Log.INFO));
			click(hidden, R.string.prefCrossLogLevelKey);
			choose(1);    // Debug
			assertEquals(Log.DEBUG, EnginePrefs.getInstance().getCrossLogLevel());

			// The scratch file in the app's files directory shows that the restart erases the
			// app's files.
			File scratch = new File(hidden.getFilesDir(), "scratch.txt");
			assertTrue(scratch.createNewFile());
			// Changing the port asks for a restart; confirming it keeps port 8080 in the engine's
			// preferences, deletes the files and stops EngineService.
			click(hidden, R.string.con_server_port);
			((EditTextPreference) hidden.findPreference(hidden.getString(R.string.con_server_port))).getEditText().setText("8080");
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Restart Required", shadowOf(restart).getTitle());
			restart.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(8080, EnginePrefs.getInstance().getConnectivityServerPort());
			assertFalse(scratch.exists());
			assertEquals(EngineService.class.getName(), shadowOf(hidden.getApplication()).getNextStoppedService().getComponent().getClassName());
		} finally {
			mail.stop();
		}
	}
}
