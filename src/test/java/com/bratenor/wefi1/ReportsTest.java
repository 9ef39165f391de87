/*
 * Checks what the app reports. Crashes are saved under the private crashes directory and mailed to
 * a local GreenMail host once the connection state reaches INTERNET. Analytics page views and
 * button events are tracked, and an install referrer's campaign reaches both the engine's
 * preferences and the registration data. connection hands a state straight to the crash manager's
 * handler and then drains the global task pool, so any due mail has been tried before the test
 * asserts.
 */
package com.bratenor.wefi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.bratenor.logic.crossplatform.impl.ServerTalkerDataSupplierImpl;
import com.bratenor.sdk.common.WeFiConnectionState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.srvr.hand.RegisterData;
import com.google.android.apps.analytics.AnalyticsReceiver;
import com.icegreen.greenmail.util.GreenMail;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;

import logic.Engine;
import logic.EnginePrefs;
import logic.WeFiVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import sdk.stateHandler.EngineEventsHandlerType;
import sdk.stateHandler.EventsMngr;

import util.PoolExecutor;

/** What the app reports: crash mails, and analytics with the install referrer's campaign. */
@RunWith(AppRunner.class)
public class ReportsTest {

	/** A connection state as the engine's events hub hands it to the crash manager on a change. */
	private static void connection(WeFiConnectionState connState) throws Exception {
		// Only the connection state is set; the other fields of the extended state keep their
		// defaults.
		WeFiExtendedState state = new WeFiExtendedState();
		state.setWeFiConnectionState(connState);
		EventsMngr.unique().getEventHandlers().get(EngineEventsHandlerType.CRASH_MNGR).connectStateChanged(state);
		AppRunner.drain(PoolExecutor.GLOBAL_TASKS);    // the mail, when one is due
	}

	@Test
	public void crashesAreSavedCountedAndMailedOnceWithInternetRetryingAFailedSend() throws Exception {
		Application app = AppRunner.startedApp();
		Throwable fault = new IllegalStateException("fault");
		// The same throwable is reported twice, yet only one file is saved under the current
		// version's directory while the count reads 2, so a duplicate is counted but not stored
		// again.
		Engine.crashReport(fault);
		Engine.crashReport(fault);
		File saved = new File(app.getDir("crashes", Context.MODE_PRIVATE), WeFiVersion.weFiVer());
		assertEquals(1, saved.list().length);
		assertTrue(WeFi.App().getAllCrashReports(false).contains("(unreported 2)"));

		connection(WeFiConnectionState.INTERNET);    // the mail host is down
		assertTrue(WeFi.App().getAllCrashReports(false).contains("(unreported 2)"));
		GreenMail mail = AppRunner.mailHost();
		try {
			// SEARCHING is not an Internet state, so no mail is tried even though the host is now
			// up.
			connection(WeFiConnectionState.SEARCHING);
			assertEquals(0, mail.getReceivedMessages().length);
			// Back on INTERNET with the host up, the retry sends one mail that carries the fault
			// and the version, and afterwards no reports are left unreported.
			connection(WeFiConnectionState.INTERNET);
			assertTrue(mail.waitForIncomingEmail(10000, 1));
			String sent = AppRunner.mails(mail).get(0);
			assertTrue(sent, sent.contains("Subject: crash " + WeFiVersion.weFiVer())
					&& sent.contains("IllegalStateException: fault") && sent.contains("To: crash-reports@mail.example"));
			assertEquals("", WeFi.App().getAllCrashReports(false));
			// A further INTERNET state sends nothing, because the received count stays at 1.
			connection(WeFiConnectionState.INTERNET);
			assertEquals(1, mail.getReceivedMessages().length);
		} finally {
			// Stopping the host in finally frees it for the next test even when an assertion
			// fails.
			mail.stop();
		}
	}

	@Test
	public void screensAndButtonsAreTrackedAndTheReferrerCampaignGoesWithRegistration() throws Exception {
		Activity main = AppRunner.openLauncher();
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		// The main screen's page view is recorded when it opens, before the EULA is answered.
		AppRunner.until("page view", () -> tracker.pageViews.contains("WeFiApp"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A non-null state from WeFiActivity means the engine is running, so the auto-connect
		// click can act on it.
		AppRunner.until("engine running", () -> WeFiActivity.getState() != null);
		main.findViewById(R.id.ImageViewAutoCon).performClick();
		AppRunner.until("button event", () -> AppRunner.tracked("ApplicationUsage/Manual_Button"));

		// utm_content=12 and utm_term=3 become campaign id 12 and channel id 3; the referrer is
		// handled asynchronously, so the test waits on the channel before reading the campaign.
		String referrer = "utm_source=market&utm_medium=banner&utm_campaign=spring&utm_content=12&utm_term=3";
		main.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		AppRunner.until("campaign stored", () -> EnginePrefs.getInstance().getChannelID() == 3);
		assertEquals(12, EnginePrefs.getInstance().getCampaignID());
		// The same broadcast also reaches the analytics receiver, which gets the referrer
		// unchanged.
		assertTrue(AnalyticsReceiver.referrers.contains(referrer));
		AppRunner.until("events dispatched", () -> tracker.dispatched > 0);

		// Registration data filled by the supplier carries the stored campaign 12 and channel 3.
		RegisterData registration = new RegisterData(new ServerTalkerDataSupplierImpl());
		new ServerTalkerDataSupplierImpl().GetRegisterData(registration);
		assertEquals(12, registration.mCampaign.getId());
		assertEquals(3, registration.mCampaign.getChannel());
	}
}
