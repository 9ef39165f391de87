/*
 * Static entry points through which the GUI reaches the engine. Commands that change engine state,
 * such as connecting, switching modes, updating passwords or AP states, toggling Wi-Fi, blocking
 * and crash reporting, wrap their work in a named WeFiRunnable. They submit it to the ENGINE_CORE
 * pool and return at once. Queries and the remaining calls run directly on the caller's thread.
 * Spot counts return 0, and find-Wi-Fi calls return false or do nothing, while the matching engine
 * manager is null.
 */
package sdk;

import analytics.AnalyticsManager;

import com.bratenor.core.type.TUserPreference;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.types.Bssid;
import com.bratenor.wefi1.WeFi;

import location.LocationHandler;

import logic.Engine;
import logic.EngineService;
import logic.EngineState;
import logic.LoggerWrapper;
import logic.SpotsFilterType;
import logic.WeFiVersion;

import util.LogSection;
import util.PoolExecutor;
import util.WeFiRunnable;
import util.WeFiThreadPool;

/**
 * Collects methods called from the client level to the SDK level leading to the Engine.  
 *
 */
public class Client2Engine {
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
	
	public static void refresh() {
		LOG.i("refresh requested");
		// The scan runs on the caller's thread, and its result is only logged.
		boolean scanDone = Engine.wifiCmds().scan();
		LOG.i("GUI refresh requested, scanDone=" + scanDone);
	}
	
	public static void manualConnect(final WeFiAPInfo apInfo, final String pswd) {
		LOG.i("manualConnect requested");
		WeFiRunnable rnbl = new WeFiRunnable("Client2Engine.manualConnect") {
			@Override
			public void onRun() 
			  throws Exception 
			{
				// The BSSID bytes are read on the pool thread when the task runs, not at
				// submission, and the Bssid spans the whole array.
				byte[] mac = apInfo.getBSSID();
				Bssid apBssid = new Bssid(mac, mac.length);
				Engine.manualConnect(apBssid, pswd);
				// Recorded only if manualConnect returns without throwing.
				AnalyticsManager.getInstance().trackEventManualApSelect();
			}
		};
		WeFiThreadPool.submit(rnbl, PoolExecutor.ENGINE_CORE);	
	}
	
	//called from GUI
	public static void autoConnect() {
		LOG.i("autoConnect requested");
		WeFiRunnable rnbl = new WeFiRunnable("Client2Engine.autoConnect") {
			@Override
			public void onRun() 
			  throws Exception 
			{
				Engine.setAutoConnect();
			}
		};
		WeFiThreadPool.submit(rnbl, PoolExecutor.ENGINE_CORE);		
	}

	//called from GUI
	public static void setManualMode() {
		LOG.i("setManualMode requested");
		WeFiRunnable rnbl = new WeFiRunnable("Client2Engine.setManualMode") {
			@Override
			public void onRun() 
			  throws Exception 
			{
				Engine.setManualMode();
			}
		};
		WeFiThreadPool.submit(rnbl, PoolExecutor.ENGINE_CORE);		
	}
	
	
	//called from GUI
	public static void updatePassword(final byte[] mac, final String password) {
		LOG.i("updatePassword requested");
		// Built on the caller's thread before submission, so a null mac throws here instead of on
		// the pool.
		final Bssid macAddr = new Bssid(mac,mac.length);
		final String pswd = password;
		WeFiRunnable rnbl = new WeFiRunnable("Client2Engine.updatePassword") {
			@Override
			public void onRun() 
			  throws Exception 
			{
				// Checked when the task runs; if the manager is still null, the update is dropped
				// silently.
				if(Engine.m_apListMan != null)
					Engine.m_apListMan.apKnownPass(macAddr, pswd);
			}
		};
		WeFiThreadPool.submit(rnbl, PoolExecutor.ENGINE_CORE);		
	}
	
	//called from GUI
	public static void updateApState(final Bssid macAddr, final TUserPreference tPref) {
		LOG.i("updateBlockedState requested");
		WeFiRunnable rnbl = new WeFiRunnable("Client2Engine.updateApState") {
			@Override
			public void onRun() 
			  throws Exception 
			{
				// As above, a null manager at run time drops the state change.
				if(Engine.m_apListMan != null)
					Engine.m_apListMan.updateApState(macAddr, tPref);
			}
		};
		WeFiThreadPool.submit(rnbl, PoolExecutor.ENGINE_CORE);		
	}

	//called from GUI
	public static String weFiVer() {
		LOG.i("weFiVer requested");
		return WeFiVersion.weFiVer();
	}

	//called from GUI
	public static void mailDebugLog(Exception ex) {
		LOG.i("mailDebugLog requested");
		// Runs synchronously on the caller's thread and passes a fixed label together with the
		// exception.
		WeFi.App().mailCrashLog("= Debug Log  =", ex);
	}

	//called from GUI
	public static void forgetAP(final WeFiAPInfo apInfo) {
		LOG.i("forgetAP requested");
		
		WeFiRunnable rnbl = new WeFiRunnable("Client2Engine.forgetAP") {
			@Override
			public void onRun() 
			  throws Exception 
			{
				// The forget request is discarded if the manager has not been created by the time
				// the task runs.
				if (Engine.m_apListMan != null)
				{
					Engine.m_apListMan.forgetAP(apInfo);
				}
			}
		};
		WeFiThreadPool.submit(rnbl, PoolExecutor.ENGINE_CORE);	
	}

	//called from GUI
	public static void turnWiFiOff() {
		LOG.i("turnWiFiOff requested");
		WeFiRunnable rnbl = new WeFiRunnable("Client2Engine.turnWiFiOff") {
			@Override
			public void onRun() 
			  throws Exception 
			{
				Engine.wifiCmds().turnOff();
			}
		};
		WeFiThreadPool.submit(rnbl, PoolExecutor.ENGINE_CORE);	
	}

	//called from GUI
	public static void turnWiFiOn() {
		LOG.i("turnWiFiOn requested");
		WeFiRunnable rnbl = new WeFiRunnable("Client2Engine.turnWiFiOn") {
			@Override
			public void onRun() 
			  throws Exception 
			{
				Engine.wifiCmds().turnOn();
			}
		};
		WeFiThreadPool.submit(rnbl, PoolExecutor.ENGINE_CORE);	
	}

	//called from GUI
	public static void crashReport(final Exception e) {
		LOG.i("crashReport requested");
		WeFiRunnable rnbl = new WeFiRunnable("Client2Engine.crashReport") {
			@Override
			public void onRun() 
			  throws Exception 
			{
				// Reported from the pool thread, so the caller is not delayed by reporting.
				Engine.crashReport(e);
			}
		};
		WeFiThreadPool.submit(rnbl, PoolExecutor.ENGINE_CORE);	
	}
	
	//called from GUI
	public static int totalOpenAP() {
		// Returns 0 when the AP list manager does not exist yet, so the GUI can ask before the
		// engine has initialised.
		return Engine.m_apListMan != null ? Engine.m_apListMan.getApNumByFilter(SpotsFilterType.OPEN) : 0;
	}
	
	//called from GUI
	public static int totalCpAp() {
		return Engine.m_apListMan != null ? Engine.m_apListMan.getApNumByFilter(SpotsFilterType.CAPTIVE) : 0;
	}

	//called from GUI
	public static int totalLockedAP() {
		return Engine.m_apListMan != null ? Engine.m_apListMan.getApNumByFilter(SpotsFilterType.LOCKED) : 0;
	}

	//called from GUI
	public static int totalAPWithInet() {
		return (Engine.m_apListMan != null) ? Engine.m_apListMan.getApNumByFilter(SpotsFilterType.INTERNET) : 0;
	}

	//called from GUI
	public static int totalApNum() {
		return Engine.m_apListMan != null ? Engine.m_apListMan.getApNumByFilter(SpotsFilterType.ALL) : 0;
	}
	
	//called from GUI
	public static int totalHomeSpots() {
		return Engine.m_apListMan != null ? Engine.m_apListMan.getApNumByFilter(SpotsFilterType.HOME) : 0;
	}
	
	//called from GUI
	public static int totalConnectableSpots() {
		return Engine.m_apListMan != null ? Engine.m_apListMan.getApNumByFilter(SpotsFilterType.CONNECTABLE) : 0;
	}
	
	//called from GUI
	/*
	 * Methods for support find wi-fi functionality
	 * **/
	public static boolean findWiFiByLocation(LocationHandler handler) {
		LOG.i("findWiFiByLocation requested");
		// Returns false when the find manager is absent; otherwise returns whatever startFind
		// reports.
		return (Engine.m_findWiFiMan == null) ? false : Engine.m_findWiFiMan.startFind(handler);
	}
	
	//called from GUI
	public static void cancelFindWiFi() {
		LOG.i("cancelFindWiFi requested");
		// Stopping is skipped when there is no find manager.
		if(Engine.m_findWiFiMan != null)
			Engine.m_findWiFiMan.stop();
	}
	
	//called from GUI
	public static boolean canLaunchFindWiFi() {
		LOG.i("canLaunchFindWiFi requested");
		return (Engine.m_findWiFiMan == null) ? false : Engine.m_findWiFiMan.canLaunchFindWiFi();
	}
	
	//called from GUI
	/*
	 * Runs state notification - helper for GUI bring-up. 
	 */
	public static void activateStateNotification() {
		// Re-sends the current engine state so a newly shown GUI can sync.
		if(EngineService.engineState() != EngineState.EngineTryingToConnect) //to avoid trying to connect callback when it shouldn't be
			EngineService.reportState(EngineService.engineState());
	}

	//called from GUI
	public static void ugmBlock(final byte[] byMac) {
		LOG.i("ugmBlockCurrentAp requested");
		// A null address is ignored before any work is queued.
		if(byMac != null) {
			WeFiRunnable rnbl = new WeFiRunnable("Client2Engine.ugmBlock") {
				@Override
				public void onRun() 
				  throws Exception 
				{
					final Bssid bMac = new Bssid(byMac, byMac.length);
					Engine.m_ugmDisplayer.block(bMac);
				}
			};
			WeFiThreadPool.submit(rnbl, PoolExecutor.ENGINE_CORE);
		}
	}
	
	//called from GUI
	public static boolean ugmIsBlocked(Bssid bssid) {
		// Reads the block status directly on the caller's thread.
		boolean result = Engine.m_ugmDisplayer.isBlocked(bssid);
		LOG.i("ugmIsBlocked requested with Bssid ", bssid," returning: " + result);
		return result;
	}
	
	public static void setGuiRunning(boolean guiRunning) {
		EngineService.setGuiRunning(guiRunning);
	}
}
