/*
 * Shadows WifiManager so that scanning, enabling a network and switching the radio act on state
 * held here, under the instance lock. startScan reloads the results and keys from the scan file,
 * and associate needs those results. associate then picks the strongest result of the SSID, drops
 * the current association and checks the key. A second later, on the main looper, join fills in
 * the connection info and broadcasts CONNECTED. Every associate and disconnect bumps m_attempts,
 * so a pending join that a later call has overtaken does nothing.
 */
package stubs;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Stand-in for the Wi-Fi radio, which Robolectric does not have (use with
 * {@code @Config(shadows = WifiDevice.class)}). It hears the spots listed in stubs/host/scan.txt
 * when asked to scan, turns on and off when told, and when the app enables a network it
 * associates with the strongest spot of that SSID, as a device would: connection info with an
 * address, then the broadcasts the app's receivers listen for. Joining takes a second, as
 * associating and getting an address do, from no network as from another (which it leaves and
 * broadcasts leaving first). A locked spot with a key in the file is joined only with that key;
 * with another the device stays unassociated.
 */
@Implements(WifiManager.class)
public class WifiDevice extends ShadowWifiManager {

	public static final String SCAN_FILE = "stubs/host/scan.txt";

	/** How long the device takes to join a network: to associate and get an address. */
	private static final long JOIN_MS = 1000;

	private static volatile Consumer<String> s_onAssociation;

	private String m_associatedBssid;
	/** Counts the association attempts, so that a late join of an attempt since replaced is dropped. */
	private int m_attempts;
	/** Key of each locked spot that has one in the scan file, by BSSID. */
	private final Map<String, String> m_keys = new HashMap<String, String>();

	public WifiDevice() {
		setConnectionInfo(unassociated(true));
	}

	/** Told the SSID each time the device associates, and null when it leaves. */
	public static void onAssociation(Consumer<String> listener) {
		s_onAssociation = listener;
	}

	@Implementation
	protected synchronized boolean setWifiEnabled(boolean enabled) {
		int previous = getWifiState();
		if (isWifiEnabled() == enabled)
			return true;
		if (!enabled)
			disassociate();
		// Android passes through an enabling or disabling state, with a broadcast for each step;
		// here the state changes at once and only one broadcast is sent.
		super.setWifiEnabled(enabled);
		setConnectionInfo(unassociated(enabled));
		Intent intent = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_WIFI_STATE, getWifiState());
		intent.putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, previous);
		broadcast(intent);
		return true;
	}

	/** Hears the spots of the scan file; the base class then broadcasts SCAN_RESULTS_AVAILABLE_ACTION. */
	@Implementation
	protected synchronized boolean startScan() {
		if (!isWifiEnabled())
			return false;
		List<ScanResult> heard = new ArrayList<ScanResult>();
		try {
			for (String line : Files.readAllLines(Paths.get(SCAN_FILE), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				String[] f = line.split("\\|");
				heard.add(ShadowScanResult.newInstance(f[0], f[1], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4])));
				if (f.length > 5)
					m_keys.put(f[1], f[5]);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		setScanResults(heard);
		return super.startScan();
	}

	/** Enabling with attemptConnect associates with that network, if a spot of its SSID is in range. */
	@Implementation
	protected synchronized boolean enableNetwork(int netId, boolean attemptConnect) {
		super.enableNetwork(netId, attemptConnect);
		if (attemptConnect)
			associate(netId);
		return true;
	}

	@Implementation
	protected synchronized boolean reconnect() {
		return getLastEnabledNetwork() != null && associate(getLastEnabledNetwork().first);
	}

	@Implementation
	protected synchronized boolean disconnect() {
		m_attempts++;
		disassociate();
		return true;
	}

	private boolean associate(int netId) {
		WifiConfiguration conf = getWifiConfiguration(netId);
		if (conf == null || !isWifiEnabled())
			return false;
		String ssid = conf.SSID.replaceAll("^\"|\"$", "");
		ScanResult spot = null;
		if (getScanResults() != null)
			for (ScanResult r : getScanResults())
				if (r.SSID.equals(ssid) && (spot == null || r.level > spot.level))
					spot = r;
		if (spot == null)
			return false;
		int attempt = ++m_attempts;
		disassociate();
		// With a wrong key this returns false and broadcasts nothing, whereas Android reports an
		// authentication error through SUPPLICANT_STATE_CHANGED_ACTION.
		if (m_keys.containsKey(spot.BSSID) && !m_keys.get(spot.BSSID).equals(keyOf(conf)))
			return false;
		ScanResult target = spot;
		Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try {
				Thread.sleep(JOIN_MS);
			} catch (InterruptedException e) {
				return;
			}
			main.post(() -> {
				synchronized (this) {
					if (attempt == m_attempts && isWifiEnabled())
						join(netId, ssid, target);
				}
			});
		}).start();
		return true;
	}

	private void join(int netId, String ssid, ScanResult spot) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		ShadowWifiInfo shadow = Shadow.extract(info);
		shadow.setSSID(ssid);
		shadow.setBSSID(spot.BSSID);
		shadow.setRssi(spot.level);
		shadow.setNetworkId(netId);
		shadow.setSupplicantState(SupplicantState.COMPLETED);
		// The device shows the loopback address, where a real device holds the address DHCP gave
		// it.
		shadow.setInetAddress(InetAddress.getLoopbackAddress());
		setConnectionInfo(info);
		m_associatedBssid = spot.BSSID;
		tell(ssid);
		broadcast(networkState(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED, spot.BSSID));
	}

	private void disassociate() {
		if (m_associatedBssid == null)
			return;
		m_associatedBssid = null;
		setConnectionInfo(unassociated(true));
		tell(null);
		broadcast(networkState(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED, null));
	}

	/** The network's PSK, or its WEP key in use, without the quotes a text key comes in. */
	private static String keyOf(WifiConfiguration conf) {
		String key = conf.preSharedKey != null ? conf.preSharedKey : conf.wepKeys[conf.wepTxKeyIndex];
		return key == null ? null : key.replaceAll("^\"|\"$", "");
	}

	/** Connection info of a device on no network: the supplicant is idle while the radio is on. */
	private static WifiInfo unassociated(boolean radioOn) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (radioOn)
			((ShadowWifiInfo) Shadow.extract(info)).setSupplicantState(SupplicantState.DISCONNECTED);
		return info;
	}

	private static Intent networkState(NetworkInfo.DetailedState detailed, NetworkInfo.State state, String bssid) {
		Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
		if (bssid != null)
			intent.putExtra(WifiManager.EXTRA_BSSID, bssid);
		return intent;
	}

	private static void tell(String ssid) {
		Consumer<String> listener = s_onAssociation;
		if (listener != null)
			listener.accept(ssid);
	}

	/** Delivered from the main thread, as the system delivers its broadcasts. */
	private static void broadcast(Intent intent) {
		new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(intent));
	}
}
