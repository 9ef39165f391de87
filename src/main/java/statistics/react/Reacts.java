package statistics.react;

import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.bratenor.core.AccessPointItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TConnType;

import java.util.ArrayList;

import statistics.BehaviorEvent;

import util.WeFiRunnable;

/**
 * Hands out one shared react instance per event. All are created once when the class loads and
 * then reused, so a react runs with the parameters of the latest setter call, not of the call that
 * returned it.
 */
public class Reacts {
	/**
	 * These are the reacts that do not take parameters
	 */
	private static AutoSessionStartReact m_autoSessionStartReact = new AutoSessionStartReact();
	private static ManualConnectStartReact m_manualConnectStartReact = new ManualConnectStartReact();
	private static WiFiNetworkDisconnectedReact m_wiFiNetworkDisconnectedReact = new WiFiNetworkDisconnectedReact();
	private static WiFiOnReact m_wiFiOnReact = new WiFiOnReact();
	private static WiFiOffReact m_wiFiOffReact = new WiFiOffReact();
	private static WeFiVersionUpdateReact m_weFiVersionUpdateReact = new WeFiVersionUpdateReact();
	private static ConnectingFailedReact m_connectingFailedReact = new ConnectingFailedReact();
	private static WeFiStartReact m_weFiStartReact = new WeFiStartReact();
	private static ConnectionToApInetVerifiedReact m_connectionToApInetVerifiedReact = new ConnectionToApInetVerifiedReact();
	
	/**
	 * These are the reacts selected by state or given parameters before being returned.
	 * We reuse these instances so as to not do new() each time just for one action.
	 */
	private static PhoneStateDataDisconnectedReact m_phoneStateDataDisconnectedReact = new PhoneStateDataDisconnectedReact();
	private static PhoneStateDataConnectedReact m_phoneStateDataConnectedReact = new PhoneStateDataConnectedReact();
	/**
	 * This sends the same disconnect notification as m_wiFiNetworkDisconnectedReact, but
	 * getNetworkEvent picks it by network state.
	 */
	private static NetworkStateDisconnectedReact m_networkStateDisconnectedReact = new NetworkStateDisconnectedReact();
	private static NetworkStateConnectedReact m_networkStateConnectedReact = new NetworkStateConnectedReact();
	private static WiFiTrafficMeasuredReact m_wiFiTrafficMeasuredReact = new WiFiTrafficMeasuredReact();
	private static BandwidthMeasuredReact m_bandwidthMeasuredReact = new BandwidthMeasuredReact();
	private static ServerConnectReact m_serverConnectReact = new ServerConnectReact();
	private static APStartReact m_apStartReact = new APStartReact();
	private static CellFoundReact m_cellFoundReact = new CellFoundReact();
	private static NeighborLastByteReact m_neighborLastByte = new NeighborLastByteReact();
	
	/**
	 * @param bv the kind of event we want; it translates to a Runnable which we will use react to it. 
	 * @return the Runnable that implements such an action
	 */
	public static WeFiRunnable getBehaviorEvent(BehaviorEvent bv) {
		// Only the events without parameters are mapped here. Any other value returns null, so
		// callers must check the result.
		final BaseReact react;
		switch (bv) {
		case AUTO_SESSION_START_ACTION:
			react = m_autoSessionStartReact;
			break;

		case MANUAL_CONNECT_START_ACTION:
			react = m_manualConnectStartReact;
			break;

		case WIFI_NETWORK_DISCONNECTED_ACTION:
			react = m_wiFiNetworkDisconnectedReact;
			break;

		case WIFI_ON_ACTION:
			react = m_wiFiOnReact;
			break;

		case WIFI_OFF_ACTION:
			react = m_wiFiOffReact;
			break;

		case WEFI_VERSION_UPDATE_ACTION:
			react = m_weFiVersionUpdateReact;
			break;

		case CONNECTING_FAILED_ACTION:
			react = m_connectingFailedReact;
			break;

		case WEFI_START_ACTION:
			react = m_weFiStartReact;
			break;

		case INET_VERIFIED_ACTION:
			react = m_connectionToApInetVerifiedReact;
			break;

		default:
			react = null;
			break;
		}
		return react;
	}

	/**
	 * Sets params of CellFound event and returns the respective Runnable;
	 * @param rx
	 * @param tx
	 * @return the Runnable that implements such an action
	 */
	public static WeFiRunnable getCellFoundEvent(long rx, long tx) {
		// Reuse Runnable
		m_cellFoundReact.rxTx(rx, tx);
		// Every call returns the same instance. If two calls come before it runs, only the second
		// rx and tx are reported.
		return m_cellFoundReact;
	}

	/**
	 * Sets params of WiFi Traffic measurement event and returns the respective Runnable;
	 * @param rx
	 * @param tx
	 * @return the Runnable that implements such an action
	 */
	public static WeFiRunnable getTrafficMeasuredEvent(long rx, long tx) {
		// Reuse Runnable
		m_wiFiTrafficMeasuredReact.rxTx(rx, tx);
		return m_wiFiTrafficMeasuredReact;
	}

	/**
	 * Sets params of bandwidth measurement event and returns the respective Runnable;
	 * @param bandwidth
	 * @param connType
	 * @return the Runnable that implements such an action
	 */
	public static WeFiRunnable getBandwidthMeasuredEvent(int bandwidth, TConnType connType) {
		// Reuse Runnable
		m_bandwidthMeasuredReact.setParams(bandwidth, connType);
		return m_bandwidthMeasuredReact;
	}

	/**
	 * Sets params of server connect event and returns the respective Runnable;
	 * @param serverTime
	 * @param apInfo
	 * @param cnu
	 * @return the Runnable that implements such an action
	 */
	public static WeFiRunnable getServerConEvent(long serverTime, AccessPointItf apInfo, long cnu) {
		// Reuse Runnable
		m_serverConnectReact.params(serverTime, apInfo, cnu);
		// apInfo must not be null, because ServerConnectReact reads its cnr for logging as soon as
		// it runs, before any other check.
		return m_serverConnectReact;
	}

	/**
	 * Sets params of start action event and returns the respective Runnable;
	 * @param apInfo
	 * @return the Runnable that implements such an action
	 */
	public static WeFiRunnable getStartActionEvent(AccessPointItf apInfo) {
		// Reuse Runnable
		m_apStartReact.setApInfo(apInfo);
		return m_apStartReact;
	}
	
	/**
	 * @param state int value corresponding to data state of phone<br/>
	 * Could be one of:<br/>
	 * DATA_DISCONNECTED: 0<br/>
	 * DATA_CONNECTING: 1<br/>
	 * DATA_CONNECTED: 2<br/>
	 * DATA_SUSPENDED: 3<br/>
	 * @return instance which implements the appropriate behavior, or null if none
	 */
	public static WeFiRunnable getPhoneEvent(int state) {
		// Only DATA_CONNECTED and DATA_DISCONNECTED map to a react. DATA_CONNECTING,
		// DATA_SUSPENDED and any other value give null.
		return (state == TelephonyManager.DATA_CONNECTED ?
					m_phoneStateDataConnectedReact :
					(state == TelephonyManager.DATA_DISCONNECTED ?
							m_phoneStateDataDisconnectedReact :
							null));
	}
		
	
	/**
	 * @param state DetailedState enum value corresponding to networkInfo.getDetailedState()
	 * @return instance which implements the appropriate behavior, or null if none
	 */
	public static WeFiRunnable getNetworkEvent(NetworkInfo.DetailedState state) {
		// Only DISCONNECTED and CONNECTED map to a react. Every other detailed state gives null.
		return (state == NetworkInfo.DetailedState.DISCONNECTED ?
					m_networkStateDisconnectedReact :
					(state == NetworkInfo.DetailedState.CONNECTED ?
							m_networkStateConnectedReact :
							null));
	}
	
	/**
	 * @param hadError
	 * @param neighbors list of neighbors discovered by this phone, in terms of BSSid of AP, or null
	 * @return Runnable for calling the statistics engine to report neighbors found
	 */
	public static WeFiRunnable getNeighbors(boolean hadError, ArrayList<Bssid> neighbors) {
		// Reuse Runnable
		m_neighborLastByte.reportNeighbors(hadError, neighbors);
		// A null list is allowed; the react then logs a count of -1.
		return m_neighborLastByte;
	}

	/**
	 * Sets params of ConnectionToApInetVerified event and returns the respective Runnable;
	 * @param apInfo
	 * @return the Runnable that implements such an action
	 */
	public static WeFiRunnable getConnectionToApInetVerifiedEvent(AccessPointItf apInfo) {
		// Reuse Runnable
		m_connectionToApInetVerifiedReact.setApInfo(apInfo);
		// getBehaviorEvent(INET_VERIFIED_ACTION) returns this same instance without setting an AP,
		// so it runs with the AP from the last call here.
		return m_connectionToApInetVerifiedReact;
	}
}
