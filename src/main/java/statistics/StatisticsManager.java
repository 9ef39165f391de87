/*
 * Turns network, telephony and lifecycle changes into behavior notifications. Most handlers build
 * a runnable with Reacts and queue it on the GLOBAL_TASKS pool, so callers return at once.
 * TrafficCell, CnuChange, WeFiStart and WeFiShutdown instead go straight to the behavior manager
 * when one exists. The constructor wires BaseReact and publishes m_self. start registers the phone
 * listener, initializes TrafficCounter and tries WeFiStart, while stop reports shutdown before
 * tearing down. WeFiStart waits, via m_waitingForWeFiStart, until the WiFi interface name is
 * known, and interfaceNowConnected retries it.
 */
package statistics;

import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.bratenor.behave.Traffic;
import com.bratenor.behave.notif.CnuChange;
import com.bratenor.behave.notif.TWeFiConnMode;
import com.bratenor.behave.notif.TWiFiState;
import com.bratenor.behave.notif.TrafficCell;
import com.bratenor.behave.notif.WeFiShutdown;
import com.bratenor.behave.notif.WeFiStart;
import com.bratenor.core.AccessPointItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TConnType;
import com.bratenor.wefi1.WeFi;

import java.util.ArrayList;
import java.util.Calendar;

import logic.Engine;
import logic.EnginePrefs;
import logic.LoggerWrapper;

import statistics.react.BaseReact;
import statistics.react.Reacts;

import util.LogSection;
import util.PoolExecutor;
import util.WeFiRunnable;
import util.WeFiThreadPool;

/**
 * A manager for statistics that maps changes in the network state to events.
 * The state changes can be WeFi actions or these performed by the system.
 * When applicable, events are reported to the behavior manager.
 *
 */
public class StatisticsManager {
	public static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Statistics);
	/**
	 * Set to the most recently constructed instance and null until the constructor runs; nothing
	 * here clears it.
	 */
	public static StatisticsManager m_self = null;

	/** Phone events listener */
	private PhoneStateListener m_phoneStateListener = null;

	/**
	 * True while a WeFiStart behavior notification hasn't been sent yet because some information
	 * was missing. tryToSendWeFiStart() will check for the missing info and attempt to send the notification.
	 */
	private boolean m_waitingForWeFiStart = true;

	/** Telephony manager */
	private TelephonyManager m_telephonyMgr;

	/** Detects neighboring APs */
	private final NeighborDetection m_neighborDetector;

	private final BandwidthMeasurements m_bandwidthMeasurer;

	public StatisticsManager() {
		m_self = this;

		// BaseReact receives this manager and the behavior manager here, before start can register
		// listeners and handlers begin submitting reacts.
		BaseReact.setStatisticsManager(this);
		BaseReact.setBehaviorMgr(Engine.m_cpBridge.behaviorMgr());

		m_telephonyMgr = (TelephonyManager)(WeFi.App().getSystemService(WeFi.App().TELEPHONY_SERVICE));

		m_neighborDetector = new NeighborDetection(this);
		m_bandwidthMeasurer = new BandwidthMeasurements(this);
		LOG.d("StatisticsManager Module created");
	}

	/**
	 * Should be called when the Statistics module is started.
	 */
	public void start() {
		try {
			LOG.d("StatisticsManager Module starting");
			// register to the different phone events
			registerListeners();
			TrafficCounter.init();

			// Runs after TrafficCounter.init has loaded the interface names, so the WiFi name
			// check inside can already pass on this first attempt.
			tryToSendWeFiStart();
		} catch (Exception e) {
			LOG.e("Statistics module was improperly started");
			Engine.crashReport(e);
		}
	}

	public void suspend() {
		LOG.d("StatisticsManager Module suspended");
		unregisterListeners();
		TrafficCounter.stop();
	}

	public void resume() {
		LOG.d("StatisticsManager Module resumed");
		registerListeners();
		TrafficCounter.start();
	}

	public void stop() {
		try {
			// Shutdown, preceded by a final TrafficCell sample, is reported before listeners and
			// the alarm are removed; any exception here is only logged.
			notifyWeFiShutDown();
			unregisterListeners();
			TrafficCounter.stop();
			LOG.d("StatisticsManager Module stopped");
		} catch (Exception e) {
			LOG.e(getClass().getName(), ".stop: ", e.toString());
		}
	}

	private void registerListeners() {
		try {
			// Dropping any previous listener first means start followed by resume leaves one
			// listener attached, never two; a fresh listener object is built each time.
			unregisterListeners();

			createAllReceivers();
			// Only data-connection state changes are requested, so onDataConnectionStateChanged is
			// the one callback this listener receives.
			m_telephonyMgr.listen(m_phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		}
		catch (Exception e) {
			Engine.crashReport(e);
		}
	}

	private void unregisterListeners() {
		try {
			// The null check covers the first registration and repeated suspends; the field is
			// always cleared so the next registration builds a new listener.
			if (m_phoneStateListener != null)  {
				m_telephonyMgr.listen(m_phoneStateListener, PhoneStateListener.LISTEN_NONE);
			}

			m_phoneStateListener = null;
		}
		catch (Exception e) {
			Engine.crashReport(e);
		}
	}

	/**
	 * called when done executing NeighborDetection.countNeighbors()
	 */
	public void handleNeighbors(boolean hadError, ArrayList<Bssid> neighbors) {
		// These handle methods only wrap their arguments in a Reacts runnable and queue it on
		// GLOBAL_TASKS; they return before the event is processed.
		WeFiThreadPool.submit(Reacts.getNeighbors(hadError, neighbors), PoolExecutor.GLOBAL_TASKS);
	}

	public void  handleTrafficMeasuredEvent(long wifiRx, long wifiTx) {
		WeFiThreadPool.submit(Reacts.getTrafficMeasuredEvent(wifiRx, wifiTx), PoolExecutor.GLOBAL_TASKS);
	}

	public void handleBandwidthMeasuredEvent(int bps, TConnType conType)
	{
		WeFiThreadPool.submit(Reacts.getBandwidthMeasuredEvent(bps, conType), PoolExecutor.GLOBAL_TASKS);
	}

	public void handleServerConEvent(long serverTime, AccessPointItf ap, long cnu)
	{
		WeFiThreadPool.submit(Reacts.getServerConEvent(serverTime, ap, cnu), util.PoolExecutor.GLOBAL_TASKS);
	}

	public void handleStartActionEvent(AccessPointItf ap) {
		WeFiThreadPool.submit(Reacts.getStartActionEvent(ap), PoolExecutor.GLOBAL_TASKS);
	}


	private void cellFoundEvent() {
		// When WiFi is connected, TrafficCounter skips the cell read and both counts come back as
		// -1, which are passed on unchanged.
		TrafficMeasurement measurement = TrafficCounter.getTrafficMeasurement(NetworkInterfaceData.InterfaceType.CELL_DATA);
		WeFiThreadPool.submit(Reacts.getCellFoundEvent(measurement.getRx(), measurement.getTx()), PoolExecutor.GLOBAL_TASKS);
	}

	public void handleConnectionToApInetVerifiedEvent() {
		AccessPointItf ap = Engine.m_apListMan.getActiveAp();

		if (ap != null) {
			WeFiThreadPool.submit(Reacts.getConnectionToApInetVerifiedEvent(ap), PoolExecutor.GLOBAL_TASKS);
		}
	}

	public void handleBehaviorEvent(BehaviorEvent bv)
	{
		WeFiRunnable runnable = Reacts.getBehaviorEvent(bv);
		// A null runnable is skipped rather than submitted.
		if (runnable != null) {
			WeFiThreadPool.submit(runnable, PoolExecutor.GLOBAL_TASKS);
		}
	}

	private void createAllReceivers() {
		// get notifications about changes in the data connection state
		m_phoneStateListener  =  new PhoneStateListener()  {
			@Override
			public void onDataConnectionStateChanged(int state) {
				WeFiRunnable runnable = Reacts.getPhoneEvent(state);
				if (runnable != null) {
					WeFiThreadPool.submit(runnable, PoolExecutor.GLOBAL_TASKS);
				}
			}
		};
	}

	/**
	 * Notify of change to traffic sent to/through Mobile network
	 */
	private void notifyTrafficCell() {
		// Skipped until the cell interface name has been detected; when WiFi is connected the
		// sample carries -1 for both counts.
		if (NetworkInterfaceData.isInterfaceNameKnown(NetworkInterfaceData.IFACE_CELL)) {
			TrafficMeasurement traffic = TrafficCounter.getTrafficMeasurement(NetworkInterfaceData.InterfaceType.CELL_DATA);
			long rx = traffic.getRx();
			long tx = traffic.getTx();

			LOG.i("Event:TrafficCell", " {rx:", rx, ", tx:", tx, "}");

			if (Engine.m_cpBridge.behaviorMgr() != null) {
				Engine.m_cpBridge.behaviorMgr().Notify(new TrafficCell(localTimeMillis(), rx, tx));
			}
		} else {
			LOG.i("Not sending TrafficCell, as interface name is unknown");
		}
	}

	public void notifyCnuChange(long cnu) {
		LOG.i("Event:CnuChange", "{cnu:", String.valueOf(cnu), "}");

		if (Engine.m_cpBridge.behaviorMgr() != null) {
			Engine.m_cpBridge.behaviorMgr().Notify(new CnuChange(localTimeMillis(), cnu));
		}
	}

	/**
	 *  disconnected from the internet
	 */
	public void notifyDisconnected() {
		WeFiRunnable dscnct = Reacts.getNetworkEvent(NetworkInfo.DetailedState.DISCONNECTED);
		WeFiThreadPool.submit(dscnct, PoolExecutor.GLOBAL_TASKS);
	}

	/**
	 *  connected to internet
	 */
	public void notifyConnected() {
		WeFiRunnable cnct = Reacts.getNetworkEvent(NetworkInfo.DetailedState.CONNECTED);
		WeFiThreadPool.submit(cnct, PoolExecutor.GLOBAL_TASKS);
	}


	public void notifyWeFiStart() {
		// Without a behavior manager nothing is sent or logged, and since tryToSendWeFiStart has
		// already cleared its waiting flag, no later attempt follows.
		if (Engine.m_cpBridge.behaviorMgr() != null) {
			Traffic wifiTraffic = TrafficCounter.getTraffic(NetworkInterfaceData.InterfaceType.WIFI);
			Traffic cellTraffic = TrafficCounter.getTraffic(NetworkInterfaceData.InterfaceType.CELL_DATA);
			// Counts as cell-connected whenever the cell interface name is known, regardless of
			// the current data state.
			boolean cellConnected = NetworkInterfaceData.isInterfaceNameKnown(NetworkInterfaceData.IFACE_CELL);
			TWeFiConnMode initialMode = EnginePrefs.getInstance().autoCon() ? TWeFiConnMode.WCM_AUTOMATIC : TWeFiConnMode.WCM_MANUAL;

			TWiFiState wifiState;
			// Defaults describe no connection: the count stays -1 and the BSSID stays empty unless
			// WiFi is connected, when the count becomes 0 and a non-null address is filled in.
			long wifiConnectedCnr = -1;
			Bssid connectedBssid = new Bssid();
			// WiFi off gives EWiFiOff, on but not connected gives EWiFiOn, and connected gives
			// EWiFiConnected.
			if (Engine.wifiCmds().isOn()) {
				if (Engine.wifiCmds().isConnected()) {
					wifiState = TWiFiState.EWiFiConnected;
					byte[] bssid = null;

					Bssid btmpl = Engine.wifiCmds().getConnectedBSSID();
					if (btmpl != null) {
						bssid = btmpl.Value();
					}

					if (bssid != null) {
						connectedBssid.Set(bssid, bssid.length);
					} else {
						LOG.w("Connected to AP but getting NULL MAC address!");
					}

					wifiConnectedCnr = 0;
				} else {
					wifiState = TWiFiState.EWiFiOn;
				}
			} else {
				wifiState = TWiFiState.EWiFiOff;
			}

			LOG.i("Event:WeFiStart {",
					"wifiState: ", wifiState.toString(), ", ",
					"wifiTraffic (", String.valueOf(wifiTraffic.mRx), ", ", String.valueOf(wifiTraffic.mTx), "), ",
					"wifiConnectedCnr: ", String.valueOf(wifiConnectedCnr), ", ",
					"initialMode:", initialMode.toString(), ", ",
					"), cellTraffic (", String.valueOf(cellTraffic.mRx), ", ", String.valueOf(cellTraffic.mTx),
					")}");

			if (Engine.m_cpBridge.behaviorMgr() != null) {
				Engine.m_cpBridge.behaviorMgr().Notify(new WeFiStart(localTimeMillis(), wifiState, wifiTraffic, wifiConnectedCnr,
								initialMode, cellConnected, cellTraffic, connectedBssid));
			}

			// A CnuChange with the current user id always follows WeFiStart here; notifyCnuChange
			// does its own behavior manager check.
			notifyCnuChange(Engine.m_cpBridge.userId());
		}
	}


	private void notifyWeFiShutDown() {
		// TrafficCell goes out before WeFiShutdown, so the final cell counters precede the
		// shutdown event.
		notifyTrafficCell();

		if (Engine.m_cpBridge.behaviorMgr() != null) {
			LOG.i("Event:WeFiShutDown");
			Engine.m_cpBridge.behaviorMgr().Notify(new WeFiShutdown(localTimeMillis()));
		} else {
			LOG.w("Could not report Event:WeFiShutDown");
		}
	}

	/**
	 * Returns the current time in milliseconds, according to phone's local time
	 *
	 * @return the current time in milliseconds, according to phone's local time
	 */
	public static long localTimeMillis() {
		// Calendar.getInstance uses the default time zone; for example, at UTC+2 during daylight
		// saving, 7,200,000 plus 3,600,000 ms are added, so 1,000,000,000,000 becomes
		// 1,000,010,800,000, a shifted epoch value rather than UTC.
		Calendar cal = Calendar.getInstance();
		long zone = cal.get(Calendar.ZONE_OFFSET);
		long dst = cal.get(Calendar.DST_OFFSET);
		// add zone offset and any daylight-savings offset, which change with location and time of year
		long localMsSince1970 = cal.getTimeInMillis() + zone + dst;
		return localMsSince1970;
	}

	public void interfaceNowConnected(int interfaceType) {
		// Acts only when the name was unknown before this call, so cellFoundEvent fires only when
		// detection newly finds the cell name.
		if (!NetworkInterfaceData.isInterfaceNameKnown(interfaceType))
		{
			NetworkInterfaceData.detectInterfaceNames();

			if (NetworkInterfaceData.isInterfaceNameKnown(interfaceType))
			{
				// Any type other than IFACE_CELL is treated as WiFi and retries WeFiStart.
				if (interfaceType == NetworkInterfaceData.IFACE_CELL)
					cellFoundEvent();
				else // WiFi interface
					tryToSendWeFiStart();
			}
		}
	}
	private void tryToSendWeFiStart() {
		LOG.d("Checking if now is a good time to send WeFiStart behavior notification");
		boolean isWiFiKnown = NetworkInterfaceData.isInterfaceNameKnown(NetworkInterfaceData.IFACE_WIFI);
		// Both conditions are needed; because the flag is cleared before sending, WeFiStart goes
		// out at most once per manager instance.
		if (m_waitingForWeFiStart && isWiFiKnown) {
			// WeFi start happened, and we have all the info we need to send it - do it!
			TrafficCounter.updateWiFiTraffic();
			m_waitingForWeFiStart = false;

			notifyWeFiStart();
		} else {
			boolean isCellKnown = NetworkInterfaceData.isInterfaceNameKnown(NetworkInterfaceData.IFACE_CELL);
			LOG.i("Not ready for WeFiStart - {waitingForWeFiStart=", String.valueOf(m_waitingForWeFiStart),
					", cell_known=", String.valueOf(isCellKnown), ", wifi_known=",
					String.valueOf(isWiFiKnown), "}");
		}


	}


	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	// Neighbor count

	/**
	 * Lets the neighbor detector count the neighboring APs.
	 */
	public void countNeighbors() {
		LOG.d("Engine.countNeighbors called");

		m_neighborDetector.countNeighbors();
	}

	public NeighborDetection getNeighborDetector() {
		return m_neighborDetector;
	}

	public BandwidthMeasurements getBandwidthMeasurer() {
		return m_bandwidthMeasurer;
	}
}
