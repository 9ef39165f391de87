/*
 * Relays engine events to SDK clients by turning each one into an action object and running it at
 * once, on the calling thread, through doAction, which skips the action when no client is
 * registered. The last extended state, the auto-mode flag and the connection state are kept as
 * fields. connectStateChanged decodes each state change into one of the event methods by comparing
 * it with these saved fields. State-bearing events and init must refresh the saved state before
 * the relays read it.
 */
package sdk;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiConnectionState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiFindWiFiResult;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSearchEndReason;

import logic.Engine;
import logic.EngineState;
import logic.LoggerWrapper;
import logic.ServerState;
import logic.SpotsFilterType;

import sdk.action.ConnectRequestEnded;
import sdk.action.FindWiFiAction;
import sdk.callback.ApListRefreshedAction;
import sdk.callback.ConnectionStateChangedAction;
import sdk.callback.InternetSearchEndedBasicAction;
import sdk.callback.InternetSearchEndedExtendedAction;
import sdk.callback.WeFiAutoModeChangedBasicAction;
import sdk.callback.WeFiAutoModeChangedExtendedAction;
import sdk.callback.WiFiStateChanged;
import sdk.stateHandler.EngineEventsHandlerType;

import util.LogSection;
import util.WeFiRunnable;

public class SdkEventsHandler implements IEngineEventsHandler {
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.SDK);

	private SdkClientsSmartCollection m_sdkClnts = new SdkClientsSmartCollection();
	private WeFiSdkClientIdentity m_connectObserver; /* current SDK client waiting for "connect request" end. null if no current SDK client */
	private WeFiSdkClientIdentity m_currentFindWifiClient = null;
	/**
	 * Null until init, wiFiIsOn, scanUpdated(WeFiExtendedState) or connectStateChanged stores one;
	 * autoIsOn, autoIsOff, connectSuccess and wiFiIsOff read it without a check.
	 */
	private WeFiExtendedState m_state;
	/**
	 * Last auto-mode value seen, so connectStateChanged can spot a flip; seeded by init.
	 */
	private boolean m_autoMode;
	/**
	 * Starts null, so the first INTERNET or NO_INTERNET state after construction counts as a new
	 * connection in connectStateChanged.
	 */
	private WeFiConnectionState m_connState;

	public WeFiExtendedState state()															{return m_state;};
	public SdkClientsSmartCollection sdkClnts()													{return m_sdkClnts;};
	public void setConnectObserver(WeFiSdkClientIdentity connectObserver)						{m_connectObserver = connectObserver;}
	private WeFiSdkClientIdentity connectObserver()												{return m_connectObserver;}
	/**
	 * Only this field's accessors are synchronized, since the find-WiFi client may be set and read
	 * from different threads; the other fields have no locking.
	 */
	synchronized public void setCurrentFindWifiClient(WeFiSdkClientIdentity currentFindWifiClient){m_currentFindWifiClient = currentFindWifiClient;}
	synchronized public WeFiSdkClientIdentity currentFindWifiClient()							{return m_currentFindWifiClient;}	
	
	

	public EngineEventsHandlerType getType(){ return EngineEventsHandlerType.SDK; }

	/**
	 * m_autoMode is seeded here so that the first connectStateChanged does not see a false
	 * auto-mode flip.
	 */
	public void init(WeFiExtendedState wefiState, ServerState serverState){
		m_state = wefiState;
		m_autoMode = wefiState.getAutoMode();
		serviceIsUp();
	}
	/* CALL + */
	public void autoIsOff() {
		autoModeChanged();
		// In manual mode an unconnected search cannot go on, so it is closed with
		// SWITCHED_TO_MANUAL; a connected state has no open search to close.
		if (m_state.getWeFiConnectionState() != WeFiConnectionState.INTERNET && 
			m_state.getWeFiConnectionState() != WeFiConnectionState.NO_INTERNET)
			internetSearchEnded(WeFiSearchEndReason.SWITCHED_TO_MANUAL);
	}
	/* CALL + */
	public void autoIsOn() {
		autoModeChanged();
		/* "connect request" can be only ongoing with auto OFF */
		if (m_state.getWeFiConnectionState() != WeFiConnectionState.INTERNET && 
			m_state.getWeFiConnectionState() != WeFiConnectionState.NO_INTERNET)
			connectRequestEnded(WeFiConnectEndReason.SWITCHED_TO_AUTO);
	}
	/* CALL + */
	public void automaticConFailed(EngineState reason) {
		// NO_SPOTS is the fallback for any engine state not mapped below.
		WeFiSearchEndReason endReason = WeFiSearchEndReason.NO_SPOTS;
		switch (reason) {
		// @formatter:off
			case EngineCantVerifyError:	endReason = WeFiSearchEndReason.NO_INTERNET_SPOT_EXIST;	break;
			case EngineEmptyScanError:	endReason = WeFiSearchEndReason.NO_SPOTS;				break;
			case EngineOnlyCaptiveError: 
				// With 3 ACCEPT_TERMS spots the reason is CAPTIVE_ACCEPT_EXIST; with 0 it falls
				// through to CAPTIVE_SIGNIN_EXIST.
				if (Engine.m_apListMan.getApNumByFilter(SpotsFilterType.ACCEPT_TERMS) > 0) {
					endReason = WeFiSearchEndReason.CAPTIVE_ACCEPT_EXIST; break;
				}
				endReason = WeFiSearchEndReason.CAPTIVE_SIGNIN_EXIST; break;
			case EngineOnlyLockedError:	endReason = WeFiSearchEndReason.ONLY_LOCKED; break;
			// @formatter:on
		default:
			LOG.e("automaticConFailed: got ", reason, ", will continue as if endReason is NO_SPOTS");
		}
		internetSearchEnded(endReason);
	}

	/* CALL + */
	public void connectSuccess() {
		/* "connect request" complete successfully */
		if (m_state.getAutoMode()) {
			internetSearchEnded(WeFiSearchEndReason.SUCCESS);
		} else {
			connectRequestEnded(WeFiConnectEndReason.SUCCESS);
		}
		// Sent after the end event, so clients learn that the request is over before they get the
		// new state.
		connectionStateChanged();
	}
	/* CALL + */
	public void inetTest() {
		connectionStateChanged();
	}
	/* CALL + */
	public void manualConFailed(WeFiConnectEndReason weFiconnectEndReason) {
		connectRequestEnded(weFiconnectEndReason);
	}
	/* CALL + */
	public void scanUpdated() {
		apListRefreshed();
	}
	public void tryintToConnect() {
		connectionStateChanged();
	}
	public void wiFiAssociated() {
		connectionStateChanged();
	}
	public void wiFiDisconnect() {
		connectionStateChanged();
	}
	/* CALL + */
	public void wiFiIsOff() {
		/* No open connect request at this point if "WeFiConnectionState" is INTERNET, no_internet etc. */
		if (m_state.getWeFiConnectionState() != WeFiConnectionState.INTERNET && 
			m_state.getWeFiConnectionState() != WeFiConnectionState.NO_INTERNET)
			connectRequestEnded(WeFiConnectEndReason.WIFI_OFF);
		wifiStateChanged();
		connectionStateChanged();
	}
	/* CALL + */
	public void wiFiIsOn(WeFiExtendedState wefiState) {
		// The new state is stored first, so both relays carry it rather than the previous one.
		m_state = wefiState;
		wifiStateChanged();
		connectionStateChanged();
	}

	public void bandwidthAvailable(long bandwidth) {
		connectionStateChanged();
	}

	/**
	 * EventsMngr.reportState turns each engine state into a connection state; this turns it back
	 * into the relay of that engine state. An auto-mode change (EngineAutoCon/EngineManualCon) is
	 * told by the auto relays alone; a request ends on the first INTERNET/NO_INTERNET after another state.
	 */
	public void connectStateChanged(WeFiExtendedState wefiState) {
		m_state = wefiState;
		// Computed from the previous m_connState before it is overwritten; this is how a
		// transition into a connected state is told from a repeat.
		boolean wasConnected = m_connState == WeFiConnectionState.INTERNET || m_connState == WeFiConnectionState.NO_INTERNET;
		m_connState = wefiState.getWeFiConnectionState();
		// On an auto-mode flip only the auto relays fire and the connection-state switch is
		// skipped, so a state change arriving together with the flip is not relayed separately.
		if (m_autoMode != wefiState.getAutoMode()) {
			m_autoMode = wefiState.getAutoMode();
			if (m_autoMode) autoIsOn(); else autoIsOff();
			return;
		}
		switch (m_connState) {
		// @formatter:off
			case WIFI_OFF:			wiFiIsOff();		break;
			case IDLE:
			case SEARCHING:			wiFiDisconnect();	break;
			case ASSOCIATING:		tryintToConnect();	break;
			case DHCP_PHASE:		wiFiAssociated();	break;
			case CHECKING_INTERNET:	inetTest();			break;
			case INTERNET:
			// Example: CHECKING_INTERNET then INTERNET gives connectSuccess; INTERNET then
			// NO_INTERNET only relays the connection state.
			case NO_INTERNET:		if (!wasConnected) connectSuccess(); else connectionStateChanged(); break;
			// @formatter:on
		default:
			connectionStateChanged();
		}
	}
	public void engineWaiting() {

	}

	public void engineWaitingComplete() {

	}
	
	public void serviceIsUp() {
		

	}
	public void onlyCaptivesDialog() {

	}
	public void wiFiStateTimeout() {

	}
	public void findWiFiResult(WeFiFindWiFiResult findResult, WeFiAPInfo[] apList) {
		LOG.d(getClass().getName(), ".findWiFiResult started");
		// Read once under the lock, so a concurrent setCurrentFindWifiClient cannot change the
		// client between the check and the action.
		WeFiSdkClientIdentity currentClient=currentFindWifiClient();
		if (currentClient == null)
			LOG.d("SendFindWiFiResult: m_currentFindWifiClient is null - will not execute");
		doAction(new FindWiFiAction(currentClient, this, findResult, apList));
		// The slot is cleared after every result, so each find request needs a fresh
		// setCurrentFindWifiClient.
		setCurrentFindWifiClient(null);
	}
	public void scanUpdated(WeFiExtendedState wefiState) {
		m_state = wefiState;
		scanUpdated();
	}
	@Override
	public void serverStateChanged(ServerState serverState, WeFiExtendedState state) {
		
	}

	@Override
	public boolean equals(Object obj) {
		// getType is constant, so any two instances of this class compare equal.
		if ((obj != null) && (obj.getClass() == getClass())) {
			SdkEventsHandler toComp = (SdkEventsHandler) obj;
			if (toComp.getType() == getType()) {
				return true;
			}
		}
		return false;
	}	
	private void doAction(WeFiRunnable rnbl) {
		// The action runs synchronously, so it finishes before the calling event method goes on.
		if(m_sdkClnts.size()>0)
			rnbl.run();
		else
			LOG.d("No SDK clients - will not execute command: ",rnbl.getClass().getName());
	}

	private void autoModeChanged()
	{
		LOG.d(getClass().getName(), ".autoModeChanged started");
		// The extended action runs before the basic one; each gets the same client collection and
		// state.
		doAction(new WeFiAutoModeChangedExtendedAction(m_sdkClnts, m_state));
		doAction(new WeFiAutoModeChangedBasicAction(m_sdkClnts, m_state));
	}
	private void apListRefreshed()
	{
		LOG.d(getClass().getName(), ".apListRefreshed started");
		doAction(new ApListRefreshedAction(m_sdkClnts, m_state, SdkService.TimedActions));
	}
	private void internetSearchEnded(WeFiSearchEndReason weFiSearchEndReason){
		LOG.d(getClass().getName(), ".internetSearchEnded started");
		doAction(new InternetSearchEndedExtendedAction(m_sdkClnts, weFiSearchEndReason, m_state));
		doAction(new InternetSearchEndedBasicAction(m_sdkClnts, weFiSearchEndReason, m_state));
	}
	private void connectRequestEnded(WeFiConnectEndReason weFiconnectEndReason){
		LOG.d(getClass().getName(), ".connectRequestEnded started");
		// Only the single registered observer is told. This method does not clear the observer, so
		// a later end event reaches the same client unless setConnectObserver replaces it.
		if (connectObserver() != null) 
			doAction(new ConnectRequestEnded(connectObserver(), this, weFiconnectEndReason));
		else
			LOG.d("SendConnectRequestEnd: m_connectObserver is null - will not execute");
	}
	private void wifiStateChanged()
	{
		LOG.d(getClass().getName(), ".wifiStateChanged started");
		// SdkService.TimedActions is passed along with the clients and state, as for the AP-list
		// refresh.
		doAction(new WiFiStateChanged(m_sdkClnts, m_state, SdkService.TimedActions));
	}
	public void connectionStateChanged()
	{
		LOG.d(getClass().getName(), ".connectionStateChanged started");
		doAction(new ConnectionStateChangedAction(m_sdkClnts, m_state));
	}
}
