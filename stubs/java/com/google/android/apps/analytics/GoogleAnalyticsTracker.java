// STAND-IN for the legacy Google Analytics for Android library (GoogleAnalyticsTracker), which cannot
// be had here. Plain stand-in with only the members the app calls (analytics.AnalyticsManager): it
// keeps the page views and events it is given, and what dispatch handed on, and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker s_instance = new GoogleAnalyticsTracker();

	/** The account id given to start, null while stopped. */
	public String accountId;
	/** Every page view given, in order. */
	public final List<String> pageViews = new ArrayList<String>();
	/** Every event given, in order, as {category, action, label, value}. */
	public final List<String[]> events = new ArrayList<String[]>();
	/** How many page views and events dispatch has handed on so far. */
	public int dispatched;

	public static GoogleAnalyticsTracker getInstance() {
		return s_instance;
	}

	/**
	 * The context is ignored here; the real tracker uses it to store its hits on the device until
	 * dispatch.
	 */
	public synchronized void start(String accountId, Context context) {
		this.accountId = accountId;
	}

	public synchronized void stop() {
		accountId = null;
	}

	public synchronized void trackPageView(String page) {
		pageViews.add(page);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		events.add(new String[] { category, action, label, String.valueOf(value) });
	}

	/**
	 * Marks all given so far as handed on; false while stopped.
	 */
	public synchronized boolean dispatch() {
		if (accountId == null)
			return false;
		dispatched = pageViews.size() + events.size();
		return true;
	}
}
