/*
 * Broadcast receiver for the repeating alarm TrafficCounter registers; each firing re-reads the
 * WiFi byte counts, reporting a traffic event only when they changed.
 */
package statistics;

import android.content.Context;
import android.content.Intent;

import util.PoolExecutor;
import util.WeFiBroadcastReceiver;

public class TrafficCounterAlarm extends WeFiBroadcastReceiver {
	public TrafficCounterAlarm() {
		super(TrafficCounterAlarm.class.getName(), PoolExecutor.GLOBAL_TASKS);
	}

	@Override
	public void inReceive(Context c, Intent intent) {
		LOG.d("TrafficCounterAlarm.onRun: doing updateWiFiTraffic");

		TrafficCounter.updateWiFiTraffic();
	}
}
