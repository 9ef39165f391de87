/*
 * Each test starts the app through AppRunner and drives it with intents, notification and dialog
 * clicks and menu items, then checks the visible state, the started and stopped services and the
 * tracked events. broadcast runs the main looper after sending, so receivers have run before the
 * next step, and AppRunner.until waits for effects that land later.
 */
package com.bratenor.wefi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.bratenor.types.hes.TRecType;

import logic.Engine;
import logic.EnginePrefs;
import logic.EngineService;
import logic.EngineState;
import logic.WeFiVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import util.PoolExecutor;
import util.Prefs;
import util.WeFiBroadcastReceiver;
import util.WeFiRunnable;
import util.WeFiThreadPool;

import wefi.cl.EventReq;
import wefi.cl.ReqBehaviorV10;

/**
 * Boot, EULA, screen off and on, quit and close, the version upgrade at the engine's start, and
 * broadcasts handed to the pool.
 */
@RunWith(AppRunner.class)
public class LifecycleTest {

	private static void broadcast(Application app, String action) {
		// Under Robolectric the broadcast only reaches receivers once the main looper runs, and
		// idle() runs everything pending on it.
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the engine's Wi-Fi scan receiver is registered. */
	private static boolean hearsScans(Application app) {
		// Looks through every receiver registered on the shadow application for a
		// ScanResultReceiver.
		for (ShadowApplication.Wrapper r : shadowOf(app).getRegisteredReceivers())
			if (r.getBroadcastReceiver() instanceof wifi.ScanResultReceiver)
				return true;
		return false;
	}

	private static String stoppedService(Application app) {
		// getNextStoppedService takes the next stop request off the shadow's list, so each call
		// consumes one, and it gives null once none is left.
		return shadowOf(app).getNextStoppedService().getComponent().getClassName();
	}

	@Test
	public void bootShowsTheEulaNotificationWhoseScreenQuitsOnClose() throws Exception {
		Application app = AppRunner.startedApp();
		broadcast(app, Intent.ACTION_BOOT_COMPLETED);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the id R.string.app_name.
		Notification eulaNotif = shadowOf(nm).getNotification(R.string.app_name);
		assertEquals(app.getString(R.string.eulaNotifTitle), eulaNotif.extras.getString(Notification.EXTRA_TITLE));

		eulaNotif.deleteIntent.send();    // the user swipes it away
		AppRunner.until("cleared event", () -> AppRunner.tracked("EULA/EULA_Notif_Cleared"));

		// Opens the activity that tapping the notification would start, built from its saved
		// intent.
		Activity main = AppRunner.open(shadowOf(eulaNotif.contentIntent).getSavedIntent());
		// Declining the EULA finishes the main activity and stops EngineService.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertEquals(EngineService.class.getName(), stoppedService(app));
		AppRunner.until("close event", () -> AppRunner.tracked("EULA/EULA_Close"));
	}

	@Test
	public void acceptStartsTheEngineThatScreenOffSuspendsBootStartsAndQuitStops() throws Exception {
		Activity main = AppRunner.openLauncher();
		Application app = main.getApplication();
		// Accepting the EULA starts the engine; the status text then turns to the searching
		// string.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView status = main.findViewById(R.id.TextViewStatus);
		AppRunner.until("searching shown", () -> main.getString(R.string.searching).contentEquals(status.getText()));
		AppRunner.drain(null);    // the rest of the engine's start
		// A first install records its time.
		assertTrue(EnginePrefs.getInstance().installTime() > 0);
		AppRunner.until("install event", () -> AppRunner.tracked("Install/install"));

		broadcast(app, Intent.ACTION_SCREEN_OFF);
		// Screen off must both disconnect the engine and unregister the scan receiver; screen on
		// registers it again.
		AppRunner.until("suspended", () -> EngineService.engineState() == EngineState.EngineDisconnected && !hearsScans(app));
		broadcast(app, Intent.ACTION_SCREEN_ON);
		AppRunner.until("resumed", () -> hearsScans(app));

		broadcast(app, Intent.ACTION_BOOT_COMPLETED);
		// With the startup preference at its default, boot starts EngineService; once it is set to
		// false, boot stops it instead.
		assertEquals(EngineService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Prefs.getInstance(app).setBoolean(app.getString(R.string.wefi_on_startup), false);
		broadcast(app, Intent.ACTION_BOOT_COMPLETED);
		assertEquals(EngineService.class.getName(), stoppedService(app));

		Activity spots = AppRunner.open(new Intent(main, SpotsListView.class));
		shadowOf(spots).clickMenuItem(WeFiActivity.MENU_ITEM_CLOSE_WEFI);
		// Close only finishes this activity and stops no service, unlike Quit below.
		assertTrue(spots.isFinishing());
		assertEquals(null, shadowOf(app).getNextStoppedService());
		shadowOf(main).clickMenuItem(WeFiActivity.MENU_ITEM_QUIT_WEFI);
		assertTrue(main.isFinishing());
		// Quit from the main activity finishes it and stops EngineService.
		assertEquals(EngineService.class.getName(), stoppedService(app));
		AppRunner.until("quit event", () -> AppRunner.tracked("ApplicationUsage/Quit_App"));
	}

	@Test
	public void upgradeRecordsItsTimeMovesTheOldSettingsAndReportsTheUpdate() throws Exception {
		// The app is not started yet, so the preferences seeded below are already in place when it
		// starts, as if left by an older version.
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString("savedVersionString", "0.9.0.0").putInt("approvedEulaVersion", WeFiVersion.getEULAVersion())
				.putInt("TurnWiFiOn", 0).putInt("conIconNotif", 1).putBoolean("PlaySound", true)
				.putBoolean("detailedNotifs", true).commit();
		AppRunner.startedApp();
		AppRunner.drain(null);    // the engine's start
		AppRunner.until("upgrade event", () -> AppRunner.tracked("Install/upgrade"));
		assertTrue(EnginePrefs.getInstance().upgradeTime() > 0);
		// installTime stays 0 because this start counts as an upgrade, not a new install.
		assertEquals(0, EnginePrefs.getInstance().installTime());
		assertEquals(WeFiVersion.weFiVer(), EnginePrefs.getInstance().savedWeFiVer());
		// The old int settings come back as strings, 0 as "0" and 1 as "1", and the two old
		// booleans come back as checked boxes.
		assertEquals("0", prefs.getString(app.getString(R.string.wifi_on_startup), null));
		assertEquals("1", prefs.getString(app.getString(R.string.inet_notif), null));
		assertTrue(prefs.getBoolean(app.getString(R.string.sound_checkbox), false));
		assertTrue(prefs.getBoolean(app.getString(R.string.con_notif_checkbox), false));

		// The behaviour event is recorded through the global pool, so that pool is drained first.
		AppRunner.drain(PoolExecutor.GLOBAL_TASKS);    // the behaviour event
		ReqBehaviorV10 report = new ReqBehaviorV10();
		assertEquals(0, Engine.m_cpBridge.behaviorMgr().BehaviorReport(report, System.currentTimeMillis()));
		boolean versionUpdate = false;
		// |= keeps the flag once any event matches, so one version-update event anywhere in the
		// report is enough.
		for (EventReq e : report.getEventList())
			versionUpdate |= e.getRecType() == TRecType.RTP_VERSION_UPDATE.FromEnumToInt();
		assertTrue(versionUpdate);
	}

	@Test
	public void broadcastsQueuedTogetherAreEachHandledOnce() throws Exception {
		Context context = AppRunner.startedApp();
		final CountDownLatch hold = new CountDownLatch(1);
		// Occupies a global pool thread until hold is released, so both broadcasts are handed over
		// while it is still running.
		WeFiThreadPool.submit(new WeFiRunnable("hold") {
			@Override
			public void onRun() throws Exception {
				hold.await();
			}
		}, PoolExecutor.GLOBAL_TASKS);
		final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch done = new CountDownLatch(2);
		WeFiBroadcastReceiver receiver = new WeFiBroadcastReceiver("TEST_ACTION", PoolExecutor.GLOBAL_TASKS) {
			@Override
			protected void inReceive(Context context, Intent intent) {
				seen.add(intent.getAction());
				done.countDown();
			}
		};
		// onReceive is called directly rather than through a registered receiver, and inReceive
		// then runs on the pool.
		receiver.onReceive(context, new Intent("first"));
		receiver.onReceive(context, new Intent("second"));
		hold.countDown();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Each intent is handled once and in the order it was sent; the latch of 2 waits for both.
		assertEquals(List.of("first", "second"), seen);
	}
}
