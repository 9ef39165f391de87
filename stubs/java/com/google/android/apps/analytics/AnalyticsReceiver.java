// STAND-IN for the legacy Google Analytics for Android library's AnalyticsReceiver (the install
// referrer receiver), which cannot be had here. Plain stand-in with only the members the app calls
// (analytics.ReferrerReceiver): it keeps the referrers it is given and sends nothing.
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsReceiver extends BroadcastReceiver {
	/** The "referrer" extra of every intent received, in order. */
	public static final List<String> referrers = new ArrayList<String>();

	public AnalyticsReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		synchronized (referrers) {
			// The real receiver saves the referrer for the tracker's campaign data; here it only
			// goes into the list.
			referrers.add(intent.getStringExtra("referrer"));
		}
	}
}
