/*
 * Central controller that builds the shared managers into static fields, starts and stops them,
 * and turns Wi-Fi events into engine state reports and connection attempts. The constructor must
 * run first, because every static method and callback uses the fields it fills. startEngine moves
 * start onto the looper thread; start wires up the active access point, Wi-Fi commands and
 * statistics, then routes to onWifiOn or onWifiOff. At most one WiFiOnLogic is held at a time, and
 * a replaced instance learns it must quit through shouldExit. suspend and stop raise
 * m_shuttingDown, which silences crash reports until start clears it.
 */
package logic;

import analytics.AnalyticsManager;

import android.content.Context;
import android.util.Log;

import com.bratenor.core.AccessPointItf;
import com.bratenor.core.BeaconItf;
import com.bratenor.core.type.TInitMode;
import com.bratenor.logic.crossplatform.CrossPlatformBridge;
import com.bratenor.logic.crossplatform.CrossPlatformBridgeImpl;
import com.bratenor.social.UgmDisplayer;
import com.bratenor.types.Bssid;
import com.bratenor.wefi1.WeFi;

import java.util.ArrayList;

import location.CurrentLocationTracker;
import location.FindWiFiMan;

import sdk.stateHandler.EventsMngr;

import statistics.BehaviorEvent;
import statistics.NetworkInterfaceData;
import statistics.StatisticsManager;
import statistics.TrafficCounter;

import util.General;
import util.LogSection;
import util.WeFiRunnable;
import util.WeFiThreadPool;

import wifi.IWiFiEventsHandler;
import wifi.WiFiCmdsImpl;
import wifi.WiFiCommands;

/**
 * This class is the central part of WeFi Provider android.
 * The main app engine, that the GUI and background services query in order to know
 * the current engine state.
 */
public class Engine implements IWiFiEventsHandler {

	public static UgmDisplayer m_ugmDisplayer;

	/**
	 * Static singletons shared across the app; each stays null until the constructor reaches its
	 * assignment.
	 */
	public static ApListManImpl m_apListMan;
    public static CurrentLocationTracker m_currentLocation;
    public static FindWiFiMan m_findWiFiMan;
    public static NotifMan m_notifMan;
    public static SoundManager m_soundMan;

	public static CrossPlatformBridge m_cpBridge;
    public static StatisticsManager m_statisticsMan;
    /**
     * The one current connection logic, or null; replaced only through startWiFiOnLogic and
     * compared by identity in shouldExit.
     */
    private static WiFiOnLogic m_wiFiOnLogic;

    /**
     * Raised by suspend and stop, cleared by start; while raised, crashReport only logs and
     * shouldExit returns true for every caller.
     */
    private static boolean m_shuttingDown = false;

    static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
    
    private static WiFiCmdsImpl m_wiFiCmdsImpl; 

    /**
     * WiFiCmdsImpl gets this engine as its event handler. If any step throws, the catch reports
     * it, and every field assigned after the failing step stays null.
     */
    public Engine(Context ctx, TInitMode initMode) {
    	try {
	        m_wiFiCmdsImpl = new WiFiCmdsImpl(this);
	        m_notifMan = new NotifMan();
	        m_soundMan = new SoundManager();

	        // Also creates m_apListMan, but only after the bridge has initialized.
	        initCrossPlatform(ctx, initMode);
	
	        m_statisticsMan = new StatisticsManager();
	        m_currentLocation = new CurrentLocationTracker();
	        m_findWiFiMan = new FindWiFiMan();
	        m_ugmDisplayer = new UgmDisplayer(ctx);	        
    	} catch(Exception e) {
    		crashReport(e);
    	}
    }

    /**
     * Returns null until an Engine has been constructed.
     */
    public static WiFiCommands wifiCmds() {
    	return m_wiFiCmdsImpl;
    }
    
    private void initCrossPlatform(Context ctx, TInitMode initMode) throws Exception {
        // Context.getDir creates the private directory if it is missing, so the bridge always
        // receives an existing path.
        String cpPath = ctx.getDir("CrossPlatform", Context.MODE_PRIVATE)
                .getPath();
        LOG.i("Creating and initializing cross platform");
        m_cpBridge = new CrossPlatformBridgeImpl();
        m_cpBridge.init(cpPath, initMode);
        LOG.i("Cross platform creation and initialization finished");
        m_apListMan = new ApListManImpl();

    }

    /**
     * The caller returns at once; start runs later on the looper thread, with resuming captured as
     * a final.
     */
    public void startEngine(final boolean resuming) {
    	WeFiRunnable startRnbl = new WeFiRunnable("startEngine") {
    		@Override
    		public void onRun() throws Exception {
		        Engine.this.start(resuming);			
    		}
    	};
    	
    	WeFiThreadPool.submitOnLooper(startRnbl);
    }
    
    private void start(boolean resuming) {
        LOG.i(" --------- in Engine.start, resuming=" + resuming, " -----------------");

    	try {
    		// Returns before clearing m_shuttingDown, so a suspended engine stays flagged until
    		// the EULA is accepted.
    		if(UpgradeManager.getInstance().awaitingEula()) {
    			LOG.i("Awaiting for EULA to be accepted yet. Not starting Engine.");
    			return;
    		}
    		
    		m_shuttingDown = false;
    		
    		AccessPointItf ap = m_apListMan.updateActiveAp(true);
    		EventsMngr.unique().init(ap);
    	
    		m_wiFiCmdsImpl.start(WeFi.App(), resuming);
    		// A resume after suspend only resumes statistics; a fresh start starts them.
    		if (!resuming) {
    			m_statisticsMan.start();
    		}else{
    			m_statisticsMan.resume();
    		}
    		
    		UpgradeManager.getInstance().checkVersionUpdate();
    		EngineService.registerReceivers();
    		// Calls the handler for the current radio state directly, so the reported state and
    		// the connection logic match it at start. onWifiOn creates a WiFiOnLogic only if none
    		// exists.
    		if (m_wiFiCmdsImpl.isOn()) {
    			onWifiOn();
    		} else {
    			onWifiOff();
    		}
    	} catch(Exception e) {
    		crashReport(e);
    	}
    }

    /**
     * Lighter than stop: notifications, sound, the thread pool and analytics stay alive, and
     * statistics are only suspended so start(true) can resume them. The flag is raised first, so a
     * running WiFiOnLogic sees shouldExit as true during teardown.
     */
    public void suspend() {
    	try {
    		LOG.d("Suspending");
    		m_shuttingDown = true;
    		m_wiFiCmdsImpl.stop(WeFi.App());
    		stopWiFiOnLogic();
    		m_findWiFiMan.stop();
    		m_cpBridge.stopServerTalking();
    		m_statisticsMan.suspend();
    	} catch(Exception e) {
    		crashReport(e);
    	}
    	
    }

    /**
     * Full teardown, including the thread pool and analytics, after the flag is raised.
     */
    public void stop() {
    	try {
    		m_shuttingDown = true;
    		LOG.d("Stopping");
    		m_notifMan.removeConnectNotif();
    		m_notifMan.removeCpNotif();
    		m_soundMan.release();
    		m_statisticsMan.stop();
    		m_findWiFiMan.stop();
    		m_wiFiCmdsImpl.stop(WeFi.App());
    		stopWiFiOnLogic();
    		m_cpBridge.stopServerTalking();
    	 	WeFiThreadPool.shutDown();
            AnalyticsManager.getInstance().destroy();
    	} catch(Exception e) {
    		crashReport(e);
    	}
    }

    /**
     * Persists auto mode and reports it. Only when Wi-Fi is on does it restart the logic with no
     * target; otherwise the mode takes effect at the next onWifiOn.
     */
    public static void setAutoConnect() {
    	try {
			EnginePrefs.getInstance().autoCon(true);
		    EngineService.reportState(EngineState.EngineAutoCon);		
		    
		    if (m_wiFiCmdsImpl.isOn()) {
		    	m_cpBridge.stopServerTalking();
		    	LOG.i("Start auto connect");
		    	if(!m_wiFiCmdsImpl.isConnected())
		    		m_statisticsMan.handleBehaviorEvent(BehaviorEvent.CONNECTING_FAILED_ACTION);
		    	startWiFiOnLogic(null, null);
		    }
	    } catch(Exception e) {
	    	crashReport(e);
	    }
    }

    /**
     * Persists manual mode and restarts the logic toward the given BSSID and password, only while
     * Wi-Fi is on. The behavior events differ: a disconnect event if currently connected,
     * otherwise a manual-start event followed by a connecting-failed event.
     */
    public static void manualConnect(Bssid apToConnect, String pswd) {
    	try {
			EnginePrefs.getInstance().autoCon(false);
		    EngineService.reportState(EngineState.EngineManualCon);
		    
		    if (m_wiFiCmdsImpl.isOn()) {
		    	LOG.i("Start manual connect to ", apToConnect);
		    	if(m_wiFiCmdsImpl.isConnected())
		    		m_statisticsMan.handleBehaviorEvent(BehaviorEvent.WIFI_NETWORK_DISCONNECTED_ACTION);
		    	else {
		    		m_statisticsMan.handleBehaviorEvent(BehaviorEvent.MANUAL_CONNECT_START_ACTION);
		    		m_statisticsMan.handleBehaviorEvent(BehaviorEvent.CONNECTING_FAILED_ACTION);
		    	}
		    	startWiFiOnLogic(apToConnect, pswd);
		    }
	    } catch(Exception e) {
	    	crashReport(e);
	    }

    }
    
    public static void setManualMode() {
   		try {
			EnginePrefs.getInstance().autoCon(false);
		    EngineService.reportState(EngineState.EngineManualCon);
		    if (m_wiFiCmdsImpl.isOn()) {
		    	m_statisticsMan.handleBehaviorEvent(BehaviorEvent.CONNECTING_FAILED_ACTION);
		    	m_notifMan.showSearchingNotif();
			    LOG.i("Manual Mode Set");
			    
		    	// Drops the link only in the associated, internet-test and trying-to-connect
		    	// states; other states keep their connection.
		    	EngineState state = EngineService.engineState();
		    	if(state == EngineState.EngineAssociated ||
		    	   state == EngineState.EngineInetTest || 
		    	   state == EngineState.EngineTryingToConnect)
		    		m_wiFiCmdsImpl.disconnect();
		    	
		    	startWiFiOnLogic(null, null);
		    }
   		} catch(Exception e) {
   			crashReport(e);
   		}
   	}
    
    /**
     * Forwards to crashReport only when the crash-dialog preference is on.
     */
    public static void debugReport(Exception e){
		if (EnginePrefs.getInstance().getCrashDialogOn())
			crashReport(e);        	
    }
    
    /**
     * Always logs the trace, and hands it to the app only when not shutting down. Any throwable
     * raised while reporting falls back to the platform log with both traces, so this method never
     * throws.
     */
    public static void crashReport(Throwable e) {
    	try {
			LOG.e("************ CRASH MSG ************");
			LOG.e(Log.getStackTraceString(e));
			LOG.e("********** CRASH MSG END **********");
			if(!m_shuttingDown)
				WeFi.App().reportCrash(e);
    	} catch(Throwable t) {
    		Log.e("WeFi", "FATAL ERROR: " + Log.getStackTraceString(t) +
    				", CRASH CAUSE: " + Log.getStackTraceString(e));
    	}
    	
    }

    @Override
    public void apConnected(String bssid) {
    	try {
			LOG.i("Connect Event Received");
		    m_apListMan.updateActiveAp(true);
		    m_apListMan.SetAssociateResult(true);
		    
		    // The connected state is reported only in manual mode.
		    if (!EnginePrefs.getInstance().autoCon())
		    	EngineService.reportState(EngineState.EngineConnected);
    	} catch(Exception e) {
    		crashReport(e);
    	}
    }

    @Override
    public void apDisconnected(String bssid) {
    	try {
			LOG.i("Disconnect Event Received");
    	
			// Disconnects that happen while the logic is connecting are left to the logic
			if(m_wiFiOnLogic == null || !m_wiFiOnLogic.isConnecting()) {
				// Reached only when no logic is mid-connect: it drops the last created profile,
				// clears the active access point and stops server talks.
				wifiCmds().removeLastCreatedProfile();
				m_apListMan.updateActiveAp(false);
		    
				EngineService.reportState(EngineState.EngineDisconnected);
				
				m_cpBridge.stopServerTalking();
				
				if (m_wiFiOnLogic != null) {
					// Lets the idle logic react to the disconnect.
					m_wiFiOnLogic.ping();
				}
			}
    	} catch(Exception e) {
    		crashReport(e);
    	}
    }

    @Override
    public void scanReady(ArrayList<BeaconItf> scanRes) {
    	try {
			LOG.d("scanReady: Started");
			
			// Passes false to rearm the scan timer after every finished scan.
			if (m_wiFiOnLogic != null)
				m_wiFiOnLogic.scheduleNewScanTimer(false);
			
		    // The captive notification follows the count of captive access points: one or more
		    // shows it, zero removes it.
		    if (m_apListMan.getApNumByFilter(SpotsFilterType.CAPTIVE) > 0) {
				m_notifMan.cpNotifCheckAndShow();
			} else {
				m_notifMan.removeCpNotif(); 
			}
	
			m_cpBridge.reportScan(scanRes);
    	} catch(Exception e) {
    		crashReport(e);
    	}
		LOG.d("scanReady: Ended");    	
    }

    @Override
    public void onWifiOff() {
    	try {
        	// Clears the connect-alert flag, updates the access point list, stops server talks,
        	// reports the WiFi-off state, and finally drops the connection logic.
        	EngineService.connctAlertShown(false);
			LOG.d("WiFi OFF Event Received");
		    m_statisticsMan.handleBehaviorEvent(BehaviorEvent.WIFI_OFF_ACTION);
		    m_apListMan.onWiFiOff();
		    m_cpBridge.stopServerTalking();
		   	m_apListMan.updateActiveAp(false);
	    
		   	EngineService.reportState(EngineState.EngineWiFiOff);
		   	
		   	stopWiFiOnLogic();
    	} catch(Exception e) {
    		crashReport(e);
    	}		   
    }

    @Override
    public void onWifiOn() {
    	try {
			LOG.d("WiFi ON Event Received");
	    	EngineService.reportState(EngineState.EngineWiFiOn);
		    m_apListMan.onWiFiOn(TrafficCounter.getTraffic(NetworkInterfaceData.InterfaceType.WIFI));
		    m_statisticsMan.handleBehaviorEvent(BehaviorEvent.WIFI_ON_ACTION);
		    
		    // A repeated on-event does not restart a logic that is already running.
		    if (m_wiFiOnLogic == null) {
		    	startWiFiOnLogic(null, null);
		    }
    	} catch(Exception e) {
    		crashReport(e);
    	}
    }
    
    /**
     * Calls stopConnect on the old logic, then fully stops it. The new instance is assigned before
     * start, so shouldExit returns false for it from its first check.
     */
    private static void startWiFiOnLogic(Bssid mac, String pswd) {
    	if(m_wiFiOnLogic != null)
    		m_wiFiOnLogic.stopConnect();
    	// Logs ten stack frames to show who triggered the restart.
    	LOG.i("startWiFiOnLogic started: ", General.getStackTraceStr(10));
    	stopWiFiOnLogic();
    	m_wiFiOnLogic = new WiFiOnLogic();
    	m_wiFiOnLogic.start(mac, pswd);
    }
    
    private static void stopWiFiOnLogic() {
    	if (m_wiFiOnLogic != null) {
			m_wiFiOnLogic.stopConnect();
    		WiFiOnLogic oldLogic = m_wiFiOnLogic; 
		   	// Because the field is cleared first, shouldExit(oldLogic) already returns true while
		   	// oldLogic.stop() runs.
		   	m_wiFiOnLogic = null; // clear the reference before stopping the old logic
		   	oldLogic.stop();
    	}
    }
	   	
    public static boolean shuttingDown() { return m_shuttingDown;}

    /**
     * Tells a WiFiOnLogic whether it should stop running, i.e. whether the engine
     * is shutting down or another WiFiOnLogic has replaced it.
     * @param wiFiOnLogic The WiFiOnLogic object that wishes to know if it should exit or not.
     */
    public static boolean shouldExit(WiFiOnLogic wiFiOnLogic) {
    	boolean exit = false;
    	try {
    		// Example: after startWiFiOnLogic replaces logic A with B, shouldExit(A) is true by
    		// identity and shouldExit(B) is false. A null argument also yields true, and an
    		// exception yields false.
    		boolean newThread = (m_wiFiOnLogic != wiFiOnLogic);
    		exit = m_shuttingDown || (wiFiOnLogic == null || newThread);
    		if(exit)
    		{
    			LOG.i("shouldExit returned true");
    		}
    	} catch (Exception e) {
    		crashReport (e);
    		exit = false;
    	}
    	return exit;
    }
    
}
