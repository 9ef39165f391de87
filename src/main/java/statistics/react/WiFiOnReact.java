package statistics.react;

import statistics.TrafficCounter;

/**
 * React to WiFi being turned on.
 * Nothing to do on the behavior manager side.
 */
class WiFiOnReact extends BaseReact {
	@Override
	public void onRun() {
		LOG.i("WiFi is on");
		// WiFiOffReact undoes this with TrafficCounter.unregisterWiFiListener.
		TrafficCounter.registerWiFiListener();
	}
}
