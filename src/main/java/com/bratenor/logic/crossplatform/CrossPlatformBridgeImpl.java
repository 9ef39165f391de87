/*
 * Wires the engine to the cross-platform core. init registers the logger and the thread,
 * encryption, file, Hessian, network and time factories in the static globals. It then builds the
 * core with observer, supplier, scanner and detector helpers plus a behavior manager, and writes
 * the connectivity server host and port into the core's config. Later calls read or change user
 * and client identifiers, start and cancel server talking on a thread pool, and pass scan results
 * to the registered observer; stop tears this down.
 */
package com.bratenor.logic.crossplatform;

import com.bratenor.behave.BehaveFactory;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.WeFiShutdown;
import com.bratenor.cache.WfCacheConfigItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.conf.wrap.WfConfidentialConfigItf;
import com.bratenor.conf.wrap.WfConfigWrapperItf;
import com.bratenor.core.AccessPointItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.BeaconItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.ScannerItf;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.type.TInitMode;
import com.bratenor.cross.factories.enc.EncFactory;
import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.cross.factories.hessian.WeFiHesFactory;
import com.bratenor.cross.factories.logger.LoggerFactory;
import com.bratenor.cross.factories.net.NetFactory;
import com.bratenor.cross.factories.thrd.WfThreadFactory;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.dtct.ServiceDetectorItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.file.FileGlobals;
import com.bratenor.hessian.WfHesGlobals;
import com.bratenor.logger.WfLog;
import com.bratenor.logic.crossplatform.impl.ApMgrObserverImpl;
import com.bratenor.logic.crossplatform.impl.ScannerImpl;
import com.bratenor.logic.crossplatform.impl.ServerTalkerDataSupplierImpl;
import com.bratenor.logic.crossplatform.impl.ServerTalkerObserverImpl;
import com.bratenor.logic.crossplatform.impl.ServiceDetectorImpl;
import com.bratenor.logic.crossplatform.impl.WfCacheConfigImpl;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.ServerTalkerObserverItf;
import com.bratenor.thrd.ThreadsGlobals;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TWiFiSignal;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

import logic.Engine;
import logic.EnginePrefs;
import logic.LoggerWrapper;

import statistics.StatisticsManager;

import util.LogSection;
import util.PoolExecutor;
import util.WeFiRunnable;
import util.WeFiThreadPool;

public class CrossPlatformBridgeImpl implements CrossPlatformBridge {
	/**
	 * Constant that getOs returns; no device value is read.
	 */
	private static final int SERVER_ANDROID_OS_VERSION = 40000;
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CrossPlatformBridge);
	/**
	 * Kept after init so that setLoggingLevel can adjust the cross-core logging; null until
	 * setAllFactories runs.
	 */
	LoggerFactory m_loggerFactory;
	/**
	 * Target of reportScan, set by SetObserver and cleared by stop.
	 */
	private ScannerObserverItf m_scannerObsrvr;
	/**
	 * Created in initCoreFactory and passed both to CoreFactory and to callers of behaviorMgr;
	 * null before init and after stop.
	 */
	private BehaviorMgrItf m_bMgr;

	public CrossPlatformBridgeImpl() {
	}

	@Override
	public void init(String crossPlatformRootDir, TInitMode initMode) throws Exception {
		setAllFactories();
		String conSrvrUrl = EnginePrefs.getInstance().getConnectivityServerUrl();
		int conSrvrPort = EnginePrefs.getInstance().getConnectivityServerPort();
		
		initCoreFactory(crossPlatformRootDir, initMode);
		initConnectivityServer(conSrvrUrl, conSrvrPort);
	}
	
	private void initCoreFactory(String crossPlatformRootDir, TInitMode initMode) throws WfException {
		WfCacheConfigItf cacheConfig = new WfCacheConfigImpl();
		ApMgrObserverItf apMgrObsrvr = new ApMgrObserverImpl();
		ServerTalkerObserverItf srvrTalkerObsrvr = new ServerTalkerObserverImpl();
		ServerTalkerDataSupplierItf srvrTalkerDataSup = new ServerTalkerDataSupplierImpl();
		ScannerItf scanner = new ScannerImpl(this);
		ServiceDetectorItf srvcDetector = new ServiceDetectorImpl();
		m_bMgr = BehaveFactory.Create(crossPlatformRootDir);

		CoreFactory.Create(crossPlatformRootDir, 
				apMgrObsrvr, 
				srvrTalkerObsrvr,
				srvrTalkerDataSup, 
				scanner, 
				srvcDetector,
				null,
				m_bMgr,
				cacheConfig, 
				-100, 
				0, 
				0, 
				31, 
				initMode);
	}

	private void setAllFactories() {
		
		/* Must be done before setting the first logger */
		m_loggerFactory = new LoggerFactory(
				LoggerWrapper.getLogger(LogSection.Cross), 
				EnginePrefs.getInstance().getCrossLogLevel());
		
		// Throws IllegalArgumentException if the factory yields no logger, which aborts init
		// before any other factory is registered.
		WfLog.SetLogger(m_loggerFactory);
		ThreadsGlobals.SetFactory(new WfThreadFactory ());
		WfEncGlobals.SetFactory(new EncFactory());
		FileGlobals.SetFactory(new FileFactory());
		WfHesGlobals.SetFactory(new WeFiHesFactory());
		WfNetGlobals.SetFactory(new NetFactory());
		TimeGlobals.SetFactory(new WeFiTimeFactory());
	}

	/**
	 * Writes host and port under the default server key. A missing key raises WfException, and the
	 * finally block closes any key that was obtained, even when a setter throws.
	 */
	private void initConnectivityServer(String host, int port) throws WfException {
		LOG.i("initConnectivityServer: host=", host, ", port=" + port);
		WfConfigItf config = CoreFactory.GetConfig();
		WfConfigKeyItf key = null;
		try {
			key = config
					.GetItemByAbsolutePath("/wefi/general/default_server");
			if (key == null) {
				throw new WfException(
						"Could not get default server key ");
			}
			key.Open();
			key.SetString("host", host);
			key.SetInt32("port", port);
		} finally {
			if (key != null)
				key.Close();
		}
	}

	@Override
	public void setLoggingLevel(int logLevel) {
		// Ignored before init, when no logger factory exists yet.
		if(m_loggerFactory != null)
			m_loggerFactory.setLoggingLevel(logLevel);
	}
	
	@Override
	public TWiFiSignal toStdSignal(int fromRssiAsInt) {
		TWiFiSignal stdSignal = CoreFactory.StandardWiFiSignal(fromRssiAsInt);
		return stdSignal;
	}

	@Override
	public void SetObserver(ScannerObserverItf scannerObserver) {
		m_scannerObsrvr = scannerObserver;
	}

	/**
	 * Reads the cnc from the confidential config. On WfException it logs an error and returns 0,
	 * and the finally block closes the config whenever it was obtained.
	 */
	@Override
	public long clientId() {
		WfConfigItf config = CoreFactory.GetConfig();
		WfConfigWrapperItf wrapper = config.GetWrapper();
		WfConfidentialConfigItf confidential = null;
		try {
			confidential = wrapper
					.GetConfidentialConfig();
			confidential.Open();
			long cnc = confidential.GetCnc();
			return cnc;
		} catch (WfException e) {
			LOG.e("Could not extract the cnc!");
		} finally {
			if (confidential != null)
				confidential.Close();
		}
		return 0;
	}
	
	@Override
	public long cnrId() {
		AccessPointItf ap = Engine.m_apListMan.getActiveAp();
		// Yields 0 when there is no active access point.
		return ap != null ? ap.GetCnr() : 0;
	}
	
	@Override
	public int userId() {
		return EnginePrefs.getInstance().getUserId();
	}
	
	/**
	 * The restart makes the next StartTalking call pick up the new id, because the queued task
	 * reads userId() when it runs.
	 */
	@Override
	public void setUserId(int cnu) {
		EnginePrefs.getInstance().setUserId(cnu);
		restartServerFlow();
	}
	
	@Override
	public int getOs() {
		return SERVER_ANDROID_OS_VERSION;
	}
	
	@Override
	public String getServerAddress() {
		return EnginePrefs.getInstance().getConnectivityServerUrl();
	}

	@Override
	public void setUserAsGuest() {
		// The same value isUserGuest checks.
		setUserId(EnginePrefs.GUEST_USER_ID);
	}

	@Override
	public boolean isUserGuest() {
		return EnginePrefs.getInstance().getUserId() == EnginePrefs.GUEST_USER_ID;
	}
	
	@Override
	public void restartServerFlow() {
		// Cancel runs at once on the calling thread, while the start is only queued on the
		// SERVER_TALK pool, so StartTalking runs after this method returns.
		stopServerTalking();
		startServerTalking();
	}
	
	@Override
	public void startServerTalking() {
		WeFiRunnable srvrTask = new WeFiRunnable("startServerTalking") {
			@Override
			public void onRun() throws Exception {
				try {
					// A WfException is logged and dropped here; any other exception leaves onRun.
					CoreFactory.GetServerTalker().StartTalking(CrossPlatformBridgeImpl.this.userId(), null);
				} catch (WfException e) {
					LOG.e("Error in server talker: ", e.toString());
				}
			}
		};
		WeFiThreadPool.submit(srvrTask, PoolExecutor.SERVER_TALK);
	}
	
	@Override
	public void stopServerTalking() {
		CoreFactory.GetServerTalker().Cancel();
	}

	@Override
	public void reportScan(ArrayList<BeaconItf> apList) {
		LOG.d("Scanner_OnResults - starting");
		
		// Without an observer the scan is dropped, logged as an error and sent to
		// Engine.debugReport.
		if (m_scannerObsrvr != null) {
			m_scannerObsrvr.Scanner_OnResults(apList);
		} else {
			LOG.e("No ScannerObsrvr set. Failed to report scan!");
			Engine.debugReport(new Exception(
					"No ScannerObsrvr set. Failed to report scan!"));
		}
		LOG.d("Scanner_OnResults - ended");
	}
	
	@Override
	public BehaviorMgrItf behaviorMgr() {
		return m_bMgr; 
	}

	@Override
	public void stop() {
		// Shuts down in order: it notifies the behavior manager while it still exists, cancels
		// talking, destroys the core and clears the global factories. Any exception skips the
		// remaining steps and goes to Engine.debugReport; if init never ran, behaviorMgr() returns
		// null and the first step already fails.
		try {
			behaviorMgr().Notify(new WeFiShutdown(StatisticsManager.localTimeMillis()));
			stopServerTalking();
			CoreFactory.Destroy();
			WfEncGlobals.SetFactory (null);
			FileGlobals.SetFactory (null);
			WfHesGlobals.SetFactory (null);
			WfNetGlobals.SetFactory (null);
			TimeGlobals.SetFactory (null);
			
			m_scannerObsrvr = null;
			m_bMgr = null;
		} catch (Exception e) {
			Engine.debugReport(e);
		}
	}
	

}
