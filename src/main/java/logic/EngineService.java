/*
 * Hosts the Engine as an Android Service and relays its state changes to notifications, the AP
 * list, statistics and SDK clients. onCreate queues m_startTask on a looper thread, which creates
 * the shared SdkService, builds the Engine with an init mode from UpgradeManager, and starts it.
 * All state lives in static fields shared by every caller, and creation, start and reportState
 * serialise on WeFi.App().syncObj(). Screen on and off receivers resume and suspend the engine.
 * onDestroy tears this down in order and then kills the process.
 */
package logic;

import analytics.AnalyticsManager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.bratenor.core.AccessPointItf;
import com.bratenor.core.type.TInitMode;
import com.bratenor.core.type.TInternetStatus;
import com.bratenor.sdk.common.IWeFiRemoteSdkService;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.wefi1.WeFi;

import sdk.SdkService;
import sdk.stateHandler.EventsMngr;

import util.General;
import util.LogSection;
import util.PoolExecutor;
import util.WeFiBroadcastReceiver;
import util.WeFiRunnable;
import util.WeFiThreadPool;

public class EngineService extends Service
{
	
	
	/**
	 * Last resolved state, read through engineState(). reportState overwrites it except for
	 * scan-updated, manual-connect and Wi-Fi-on reports, and suspendEngine sets it directly.
	 */
	private static EngineState m_engineState = EngineState.EngineIdle;
	
	private static WeFiBroadcastReceiver s_screenOffReceiver;
    private static WeFiBroadcastReceiver s_screenOnReceiver;
    
	private static SdkService mSdkBinder;
	private static Engine m_engine;
	private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
	/**
	 * Once true, auto-connect error states are not forwarded again until resetConnectAlert,
	 * connctAlertShown(false) or onDestroy clears it.
	 */
	private static boolean m_connctAlertShown;
	private static boolean m_guiRunning;
	/**
	 * Starts true and is cleared after one captive-dialog event. It is set back to true only when
	 * the screen turns off while the GUI is not running.
	 */
	private static boolean m_notifyCp = true;

	
	/**
	 * Local binder handed to in-process clients so they can reach this service instance directly.
	 */
	public class MonNetBinder extends Binder
	{
		public EngineService getService()
		{
			return EngineService.this;
		}
	}
	
	private IBinder mMonNetBinder = new MonNetBinder();
	/**
	 * Creates the Engine inside the syncObj lock, so startEngine, which takes the same lock, sees
	 * either null or a fully built engine.
	 */
	private WeFiRunnable m_startTask = new WeFiRunnable("EngineService.m_startTask") {
		@Override
		public void onRun() throws Exception
		{
			m_engineState = EngineState.EngineIdle;
			// prepare a handler for all sdk events
			createSdkBinderIfNull();
			
			synchronized(WeFi.App().syncObj())
			{
				TInitMode iMode = TInitMode.INM_REGULAR;
				UpgradeManager upgradeM = UpgradeManager.getInstance();
				// A first run after install or upgrade switches the engine to
				// INM_FIRST_RUN_AFTER_INSTALL. Every other start uses INM_REGULAR.
				if (upgradeM.isFirstRunAfterInstallOrUpgrade())
					iMode = TInitMode.INM_FIRST_RUN_AFTER_INSTALL;
				
				m_engine = new Engine(WeFi.App(), iMode);
				
			}
			
			startEngine();
			
			LOG.i("EngineService.onCreate finished successfully");
		}
	};
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		try
		{
			AnalyticsManager.getInstance().trackEventServiceStart();
			// Startup is queued rather than run inline, so onCreate returns before m_engine
			// exists. A startEngine call in that gap only logs an error.
			WeFiThreadPool.submitOnLooper(m_startTask);
		}
		catch (Exception e)
		{
			Engine.crashReport(e);
		}
	}
	

	
	/**
	 * Lazily creates the single SdkService under syncObj, so onBind and the start task cannot each
	 * create their own.
	 */
	private void createSdkBinderIfNull()
	{
		synchronized(WeFi.App().syncObj())
		{
			if(mSdkBinder == null)
				mSdkBinder = new SdkService();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{         
		try
		{
			// Only an action equal to the fully qualified name of IWeFiRemoteSdkService gets the
			// SDK binder. Any other action, or an exception, falls through to mMonNetBinder.
			if (IWeFiRemoteSdkService.class.getName().equals(intent.getAction())) 
			{
				createSdkBinderIfNull();
				return mSdkBinder;
			}
		}
		catch (Exception e)
		{
			Engine.crashReport(e);
		}
		
		return mMonNetBinder;
    }

	@Override
	public boolean onUnbind(Intent arg)
	{
		// Returning true tells Android to call onRebind, not onBind, when clients bind again.
		return true;
	}
	
	@Override
	public void onDestroy()
	{
		try
		{
			LOG.i("=========== Starting service shutdown ===========");
			
			// Receivers go first so screen events stop calling suspendEngine or resumeEngine while
			// the engine is being stopped below.
			unregisterReceivers();
			
			m_connctAlertShown = false;
			if(Engine.m_notifMan != null)
				Engine.m_notifMan.removeAllNotifs();
			if(m_engine!=null)
				m_engine.stop();
			if (Engine.m_cpBridge != null)
	        {
	        	Engine.m_cpBridge.stop();
	        }
			
			Engine.m_notifMan = null;
			mSdkBinder = null;
			mMonNetBinder = null;
			EventsMngr.destroy();
			m_connctAlertShown = false;
			m_engine = null;
			LOG = null;
			
			super.onDestroy();
		}
		catch (Exception e)
		{
			Engine.crashReport(e);
		}
			
		
		// Uses android.util.Log directly because LOG was nulled above. Killing the process ensures
		// no static state survives into the next start of the service.
		try {
			Log.i("WeFi", "=========== Service shutdown finished ===========");
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each receiver is built for one action and runs on PoolExecutor.ENGINE_CORE. The action is
	 * still re-checked before acting.
	 */
	private static void createAllReceivers()
    {
        s_screenOffReceiver = new WeFiBroadcastReceiver(Intent.ACTION_SCREEN_OFF, PoolExecutor.ENGINE_CORE) {

            @Override
            public void inReceive(Context context, Intent intent)
            {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                {
                	LOG.i("--- Screen is now off");
                    suspendEngine();
                    setScreenState(false);
                }
            }
        };

        s_screenOnReceiver = new WeFiBroadcastReceiver(Intent.ACTION_SCREEN_ON, PoolExecutor.ENGINE_CORE) {

            @Override
            public void inReceive(Context context, Intent intent)
            {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
                {
                	LOG.i("--- Screen is now on");
                    resumeEngine();
                    setScreenState(true);   
                    
                }
                
            }
        };
    }
	
	/**
	 * Only screen-off has an effect: with no GUI running it re-arms m_notifyCp, so the next
	 * EngineOnlyCaptiveDialog report reaches EventsMngr again.
	 */
	private static void setScreenState(boolean state)
    {
        if(!state)
        {        	                  
            if(!m_guiRunning)
            {            	           
                m_notifyCp = true;
            }
        }
    }
	
	/**
	 * Unregisters first, so repeated calls replace the receivers instead of leaving duplicates
	 * registered.
	 */
	static void registerReceivers()
    {
    	unregisterReceivers();
    	createAllReceivers();
    	WeFi.App().registerReceiver(s_screenOffReceiver, s_screenOffReceiver.getIntentFilter());
        WeFi.App().registerReceiver(s_screenOnReceiver, s_screenOnReceiver.getIntentFilter());
    }
	
	private static void unregisterReceivers()
    {
        try
        {
            if (s_screenOffReceiver != null)
                WeFi.App().unregisterReceiver(s_screenOffReceiver);

            if (s_screenOnReceiver != null)
                WeFi.App().unregisterReceiver(s_screenOnReceiver);

            s_screenOffReceiver = null;
            s_screenOnReceiver = null;
        }
        catch (Exception e)
        {
            // The exception is swallowed, and the receiver fields keep their old values.
            LOG.e("EngineService.unregisterReceivers: ", e.toString());
            return;
        }        
    }
	
	public static void suspendEngine()
	{
		try
		{
			LOG.i("suspending Engine");
			// The state is set directly rather than through reportState, so no notification, AP
			// list or EventsMngr update happens on suspend.
			m_engineState = EngineState.EngineDisconnected;
			
			m_engine.suspend();
						
		}
		catch (Exception e)
		{
			Engine.crashReport(e);
		}
	}
	
	public static void resumeEngine()
	{
		try
		{
			LOG.i("resuming Engine");
			
			// Passes true, where startEngine passes false, to the same Engine.startEngine call.
			m_engine.startEngine(true); 
		}
		catch (Exception e)
		{
			Engine.crashReport(e);
		}
	}
	
	public static void startEngine()
	{
		try
		{
			LOG.i("starting Engine");
			synchronized(WeFi.App().syncObj())
			{
				if (m_engine!=null)
				{
					m_engine.startEngine(false);
				}
				else
				{
					LOG.e("m_engine is null - waiting for starting thread");
				}
			}
		}
		catch (Exception e)
		{
			Engine.crashReport(e);
		}
	}
	
	public static void resetConnectAlert()
	{
		m_connctAlertShown = false;
	}
	
	/**
	 * Trying-to-connect is rejected because that path must first record the AP being connected to.
	 * Disconnected clears the active AP, so the private overload receives a null AP.
	 */
	public static void reportState(EngineState engineState)
	{
		if (engineState == EngineState.EngineTryingToConnect)
			throw new RuntimeException("EngineTryingToConnect is an Illegal state inside reportState method, use reportTryingToConnect instead");
		
		if (engineState == EngineState.EngineDisconnected)
			Engine.m_apListMan.setActiveAp(null);
		
		reportState(engineState, Engine.m_apListMan.getActiveAp());
	}
	public static void reportTryingToConnect(AccessPointItf ap)
	{
		Engine.m_apListMan.setActiveAp(ap);
		reportState(EngineState.EngineTryingToConnect, ap);
	}
	
	/**
	 * Returns an empty string for a null ssid and logs a warning with up to ten stack frames, so
	 * notification text never receives null.
	 */
	private static String resolveSsid(Ssid ssid ) 
	{
		String strSsid = "";
		if ( ssid == null )
		{
			LOG.w("Got null ssid, stack=", General.getStackTraceStr(10));
		}
		else
		{	
			strSsid = ssid.toString();
		}
		return strSsid;
	}
	
	/**
	 * The whole body runs under syncObj. Two separate try blocks let EventsMngr still get the
	 * event if the switch throws.
	 */
	private static void reportState( EngineState engineState, AccessPointItf currAp )
	{
    	
		synchronized(WeFi.App().syncObj())
		{
			Ssid ssid = null;
			Bssid bssid = null;
			try
			{
				EngineState prevState = m_engineState;
				if (currAp != null)
				{
					ssid = currAp.GetSsid();
					bssid = currAp.GetBssid();
				}
				  
				// These three are transient reports that never become the stored state.
				// EngineWiFiOn then resolves to Searching or Idle below.
				if(engineState != EngineState.EngineScanUpdated && 
						engineState != EngineState.EngineManualCon && 
						engineState != EngineState.EngineWiFiOn)
					m_engineState = engineState;
				
				switch(engineState)
				{
					case EngineDisconnected:
						Engine.m_apListMan.SetDisconnected();
						Engine.m_notifMan.removeConnectNotif();
						Engine.m_statisticsMan.notifyDisconnected();
						break;
					case EngineTryingToConnect:
						Engine.m_notifMan.showtryintToConnectNotif(resolveSsid(ssid));
						break;
					case EngineAssociated:
						Engine.m_apListMan.SetAssociateResult(true);
						Engine.m_notifMan.showAssociatedNotif(resolveSsid(ssid));
						break;
					case EngineInetTest:
						Engine.m_apListMan.SetAssociateResult(true);
						Engine.m_statisticsMan.notifyConnected();
						// This case reads currAp, so an inet-test report needs an active AP.
						// Verified Internet shows the connected notification at once, and anything
						// else shows the verifying one.
						boolean verified = currAp.InternetStatus() == TInternetStatus.WF_INTERNET_VERIFIED ? true : false;
						if(verified)
							Engine.m_notifMan.showconnectSuccessNotif(resolveSsid(ssid));
						else
							Engine.m_notifMan.showInetTestNotif(resolveSsid(ssid));
						break;
					case EngineConnected:
						Engine.m_statisticsMan.countNeighbors();
						Engine.m_notifMan.showconnectSuccessNotif(resolveSsid(ssid));
						break;
					case EngineWiFiOff:
						Engine.m_notifMan.removeConnectNotif();
						Engine.m_notifMan.removeCpNotif();
						break;
					case EngineWiFiOn:
						Engine.m_notifMan.showSearchingNotif();
						if(EnginePrefs.getInstance().autoCon())
							m_engineState = EngineState.EngineSearching;
						else
							m_engineState = EngineState.EngineIdle;
						break;
					case EngineAutoCon:
						// The stored state was set to EngineAutoCon above. Restoring prevState
						// leaves it unchanged, for example Connected stays Connected.
						m_engineState = prevState;
						break;
					case EngineNoAutoConError:
					case EngineCantVerifyError:
					case EngineEmptyScanError:
					case EngineOnlyLockedError:
						// All four errors share one flag. After EngineEmptyScanError is sent, a
						// later EngineCantVerifyError is dropped until the flag is reset.
						if(!m_connctAlertShown)
						{
							LOG.i("Sending Auto con error ", engineState.toString());
							EventsMngr.unique().automaticConFailed(engineState);
							m_connctAlertShown = true;
						}
						break;
					case EngineOnlyCaptiveDialog:
						if(m_notifyCp)
						{
							if (EventsMngr.isInitialized()) 
								EventsMngr.unique().onlyCaptivesDialog();
							
							m_notifyCp = false;
						}
						break;
					default:
						break;
				}
			}
			catch (Exception e)
			{
				Engine.crashReport(e);
			}
				
			try
			{
				// Logs both the received state and the resolved stored state, which differ for the
				// transient and auto-connect cases.
				LOG.i("reportState: ssid=", ssid, ", bssid=", bssid, ", got state=",engineState.toString(),
														 ", resolved state=", m_engineState);
				
				if (EventsMngr.isInitialized()) 
					EventsMngr.unique().reportState(engineState, currAp);
			}
			catch (Exception e)
			{
				Engine.crashReport(e);
			}
		}
	}

	public static void bandwidthAvailable(long time) 
	{
		if (EventsMngr.isInitialized())
			EventsMngr.unique().bandwidthAvailable(time);
	}

	public static void connctAlertShown(boolean value) 
	{
		m_connctAlertShown = value;
		
	}
	


	public static EngineState engineState() {
		
		return m_engineState;
	}

	public static void setGuiRunning(boolean guiRunning) {
		
		m_guiRunning = guiRunning;
	}

	public static boolean isGuiRunning() {
		
		return m_guiRunning;
	}

	
}
