/*
 * Manages Wi-Fi connections on a worker thread, and runs a self-rescheduling scan timer alongside
 * it. start runs one scan right away, stores the manual target and password, and launches a thread
 * whose onRun first waits for any thread left by stop. It then picks auto mode, manual connect to
 * a chosen BSSID, or plain manual mode. Each mode ends in long sleeps that ping or stop cut short
 * by interrupting the thread. verifyInternetConnection writes m_lastInetStatus and
 * m_startedServerEarly, and postSuccessConnect reads them, so verification must run before it.
 */
package logic;

import analytics.AnalyticsManager;

import com.bratenor.core.AccessPointItf;
import com.bratenor.core.type.TInternetStatus;
import com.bratenor.core.type.TUserPreference;
import com.bratenor.cross.factories.time.WeFiUtilTimer;
import com.bratenor.dtct.TServiceDetectorResult;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.types.Bssid;
import com.bratenor.wefi1.WeFi;

import logic.connectionverify.InternetVerification;

import sdk.stateHandler.EventsMngr;

import statistics.BehaviorEvent;

import util.LogSection;
import util.WeFiRunnable;
import util.WeFiTimerTask;

public class WiFiOnLogic extends WeFiRunnable {
	
	/**
	 * Internet test outcomes; Failed is stored first and stays when the link is not associated,
	 * the AP is null or the thread was cleared.
	 */
	public enum INetTestRes {
		Failed, Internet, NoInternet, Captive
	}
	
	private static final int SUPPLICANT_UNINITIALIZED_INTERVAL = 1000;
	
	/**
	 * Count of empty auto rounds at which the captive-portal dialog may show; below it, with an
	 * empty scan list, autoLogicLoopEnded polls briefly instead of sleeping LOGIC_SLEEP.
	 */
	private static final int MAX_CP_LOOPS = 2;
	/**
	 * Failure states are reported only when the empty-round count equals this value exactly.
	 */
	private static final int MAX_CMM_LOOPS = 5;
	/**
	 * Manual connect attempts allowed before INVALID_SPOT is reported; compared against
	 * m_numberOfTries.
	 */
	private static final int MAX_MANUAL_CMM_lOOPS = 5;
	
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WiFiOnLogic);
	/**
	 * Pause in milliseconds between auto rounds that found no candidate AP.
	 */
	private static final int LOGIC_SLEEP = 3000;
	/**
	 * Scan timer delays: long while connected, medium while not connected, short when a scan
	 * failed.
	 */
	private static final long SCAN_TIMER_INTERVAL_LONG = 60000L;
	private static final long SCAN_TIMER_INTERVAL_MEDIUM = 20000L;
	private static final long SCAN_TIMER_INTERVAL_SHORT = 12000L;
	
	// Polling rounds while the scan list is still empty
	private static final int LOGIC_FIRST_SLEEP_PER_ROUND = 400;
	/**
	 * With 5 rounds of 400 ms, the polling waits at most about 2 seconds plus readScan time.
	 */
	private static final int LOGIC_FIRST_SLEEP_ROUNDS_NUM = 5; 
	

	/**
	 * Shared by all instances and bumped per construction so each thread name carries a distinct
	 * number.
	 */
	private static int m_threadCounter = 1;
	/**
	 * Thread handed over by stop, so the next prepareThread can interrupt and join it before
	 * starting its own work.
	 */
	private static volatile Thread m_prevThread;
	
	/**
	 * Cleared by stop; verifyInternetConnection skips the test when it is null.
	 */
	protected volatile Thread m_Thread;
	private boolean m_startedServerEarly;
	private boolean m_connecting;
	/**
	 * Set by stopConnect from outside and polled by waitForConnection; connect and
	 * autoConnectLogic reset it before starting.
	 */
	private boolean m_stopConnect;
	private Bssid m_macToConnectManualy;
	private String m_password;
	private INetTestRes m_lastInetStatus;
	/**
	 * Manual retry counter; onRun, postSuccessConnect and the fifth empty auto round reset it to
	 * 0.
	 */
	private int m_numberOfTries;
	
	protected String m_threadIdStr = "";
	private String m_threadName;
	
	private WeFiUtilTimer m_scanTimer;
	/**
	 * Timeouts passed to InternetVerification: 14000 for spots already marked verified, 10000
	 * otherwise.
	 */
	private final int NON_VERIFIED_SPOT_TIMEOUT = 10000;
	private final int VERIFIED_SPOT_TIMEOUT = 14000;
	/**
	 * 1,200,000,000 ms is about 13.9 days, so the loops in effect wait for an interrupt from ping
	 * or stop.
	 */
	private static final int SLEEP_FOREVER = 1200000000;

	public WiFiOnLogic() {
		super("WiFiOnThread(" + m_threadCounter + ")");
		m_threadName = "WiFiOnThread(" + m_threadCounter + ")";
		m_threadCounter++;
	}
	
	/**
	 * The scan task runs synchronously here, so the first scan happens and the periodic timer gets
	 * scheduled before the thread exists. The fields are set before Thread.start so the new thread
	 * sees them.
	 */
	public void start(Bssid macToConnectManualy, String pswd) {
		try {
			WiFiOnTimerTask scanTask = new WiFiOnTimerTask();
			scanTask.run();

			m_macToConnectManualy = macToConnectManualy;
			m_password = pswd;

			m_Thread = new Thread(this, m_threadName);
			m_Thread.start();
		} catch (Exception e) {
			Engine.crashReport(e);
		}
	}
	
	/**
	 * Interrupts the running thread and passes it to m_prevThread so the next instance joins it,
	 * then cancels the pending scan timer.
	 */
	public void stop() {
		try {
			if (m_Thread != null) {
				LOG.i("Stopping...");
				Thread prevThread = m_Thread;
				m_Thread = null;
				if (prevThread != null)
					prevThread.interrupt();
				m_prevThread = prevThread;
			}
			if (m_scanTimer != null) {
				m_scanTimer.cancel();
				m_scanTimer = null;
			}
		} catch (Exception e) {
			Engine.crashReport(e);
		}
	}

	/**
	 * The interrupt wakes a SLEEP_FOREVER wait; the catch there resets m_lastInetStatus to
	 * NoInternet and the loop checks the active AP again.
	 */
	public void ping() {
		try {
			if (m_Thread != null) {
				LOG.d("Ping");
				m_Thread.interrupt();
			}
		} catch (Exception e) {
			Engine.crashReport(e);
		}
	}

	/**
	 * On each wake-up, refreshes the active AP, verifies internet on it and runs the post-connect
	 * steps, then sleeps until interrupted.
	 */
	private void manualLogic() {
		LOG.d(m_threadIdStr, "------ STARTED MANUAL LOGIC ------- ");
		try {
			while (! Engine.shouldExit(this)) {
				AccessPointItf conAP = Engine.m_apListMan.updateActiveAp(true);
				if (conAP != null) {
					verifyInternetConnection(conAP);
					postSuccessConnect(conAP);
				}
				LOG.d(m_threadIdStr, "Manual logic going to sleep forever");

				if (Engine.shouldExit(this))
					break;
				try {
					Thread.sleep(SLEEP_FOREVER);
				} catch (Exception e) {
					// Interrupted while waiting
					m_lastInetStatus = INetTestRes.NoInternet;
				}
			}
			LOG.d(m_threadIdStr, "------ EXITED MANUAL LOGIC ------- ");
		} catch (Exception e) {
			Engine.crashReport(e);
		}
	}

	/**
	 * Finds the chosen BSSID in the scan list and retries connecting until it succeeds, the retry
	 * limit is hit or the AP disappears. It always falls through to manualLogic afterwards, and
	 * does so at once when the AP is not found at first.
	 */
	private void manualConnectLogic() {
		LOG.d(m_threadIdStr, "------ STARTED AP MANUAL LOGIC ------- ");
		Engine.m_statisticsMan.handleBehaviorEvent(BehaviorEvent.MANUAL_CONNECT_START_ACTION);
		
		AccessPointItf apToCon = Engine.m_apListMan.findAPInList(m_macToConnectManualy);

		try {
		while (apToCon != null) {
			if (Engine.shouldExit(this))
				break;

			m_connecting = true;
			waitForSupplicant();
			if (connect(apToCon, m_password, true)) {
				m_connecting = false;
				break;
			}

			m_connecting = false;
			m_numberOfTries++;
			// m_numberOfTries starts at 0 in onRun, so failures 1 to 4 retry and the fifth reports
			// INVALID_SPOT and stops.
			if (m_numberOfTries == MAX_MANUAL_CMM_lOOPS) {
				if (EventsMngr.isInitialized()) {
					EventsMngr.unique().manualConFailed(WeFiConnectEndReason.INVALID_SPOT);
				}
				break;
			}

			LOG.i(m_threadIdStr, "FAILED 2 connect 2 ", m_macToConnectManualy);

			// Re-try search for changes in the AP info background scan.
			apToCon = Engine.m_apListMan.findAPInList(m_macToConnectManualy);
			if (apToCon == null) {
				LOG.d(m_threadIdStr, "AP Gone!");
				EventsMngr.unique().manualConFailed(WeFiConnectEndReason.SPOT_LOST);
				break;
			}
		}
		manualLogic();
		LOG.d(m_threadIdStr, "------ EXITED MANUAL ------- ");
		} catch (Exception e) {
			Engine.crashReport(e);
		}
	}
	
	/**
	 * Resets per-run state, waits for any previous thread, then chooses the mode: auto when the
	 * preference says so, otherwise manual connect if a target was given, else plain manual.
	 */
	@Override 
	public void onRun() {
		m_numberOfTries = 0;
		m_lastInetStatus = INetTestRes.NoInternet;
		
		if  (prepareThread()) {
			if  (EnginePrefs.getInstance().autoCon())
				autoConnectLogic();
			else {
				if (m_macToConnectManualy != null) {
					manualConnectLogic();
				} else {
					manualLogic();
				}
				// Cleared once a manual mode returns, so the target belongs to this run only.
				m_macToConnectManualy = null;
			}
		} else {
			LOG.e("Could not prepare thread!!!");
		}
	}
	
	/**
	 * Returns true only when the connect command is accepted and waitForConnection then reports a
	 * full connection.
	 */
	private boolean	connect(AccessPointItf apInfo, String pswd, boolean isUserRequest) {
		boolean retVal = false;
		try {
			m_stopConnect = false;
			if (!m_stopConnect && !Engine.shouldExit(this)) {
				Engine.m_statisticsMan.handleStartActionEvent(apInfo);
				LOG.i("trying to connect to ", apInfo.GetSsid());
				EngineService.reportTryingToConnect(apInfo);

				if (Engine.wifiCmds().connect(apInfo, pswd, isUserRequest)) {
					retVal = waitForConnection();
				} else
					LOG.i("Connect API failed");
			}
		} catch (Exception e) {
			Engine.crashReport(e);
		}

		return retVal;
	}

	/**
	 * First polls once a second for up to 12 seconds: a connection returns true, and association
	 * ends this phase early. If still associated, it then polls every 2 seconds up to 10 times
	 * (about 20 seconds) for an IP. It gives up when association is lost, the time runs out or a
	 * stop is requested.
	 */
	private boolean waitForConnection() {
		LOG.i("looping until connection succeeds. (waitForConnection method)");
		// loop for up to 12 secs until associated
		for (int i = 0; i < 12; i++) {
			try {
				Thread.sleep(1000); // 1 second
				if (m_stopConnect || Engine.shouldExit(this))
					return false;
				else if (Engine.wifiCmds().isConnected())
					return true; // exit loop if session established
				else if (Engine.wifiCmds().isAssociated()) // associated - go on waiting for IP below
					break;
			} catch (Exception e) {
				// Any exception here, an interrupt included, counts as a stop, so the IP phase
				// below is skipped and false returned.
				m_stopConnect = true;
				break;
			}
		}

		if (!m_stopConnect && !Engine.shouldExit(this)) {
			if (Engine.wifiCmds().isConnected()) {
				return true;
			} else if (Engine.wifiCmds().isAssociated()) {
				EngineService.reportState(EngineState.EngineAssociated);
				LOG.d("Associated - waiting for IP");

				for (int i = 0; i < 10; i++) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						// The interrupt sets m_stopConnect, so the check just below returns false
						// in the same iteration.
						LOG.w("Connect interrupted - exiting");
						m_stopConnect = true;
					}

					if (m_stopConnect || Engine.shouldExit(this)) {
						return false;
					} else if (Engine.wifiCmds().isConnected())
						return true; // exit loop if session established
					else if (!Engine.wifiCmds().isAssociated()) { // exit loop if association was lost
						break;
					}

				}
			}
		}

		return false;
	}

	private boolean prepareThread() {
		try {
			// Runs the worker at minimum priority.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			StringBuffer workBuffer = new StringBuffer(100);
			workBuffer.append(Thread.currentThread().getId());
			m_threadIdStr = "ID " + workBuffer.toString() + " ";
			LOG.i("Starting ", String.valueOf(Thread.currentThread().getId()));

			// Wait for prev thread to finish
			try {
				// Interrupting first wakes the old thread from its long sleep so join does not
				// wait days.
				if (m_prevThread != null) {
						EngineService.reportState(EngineState.EngineWaitState);
						LOG.i(m_threadIdStr, "Waiting... *****");
						m_prevThread.interrupt();
						m_prevThread.join();
						LOG.i(m_threadIdStr, "Wait complete *****");
						m_prevThread = null;
						EngineService.reportState(EngineState.EngineWaitStateComp);
				}
			} catch (Exception e) {
				// A failed join still reports the wait as complete; the reference is cleared below
				// either way.
				LOG.i(m_threadIdStr, "Wait complete *****");
				EngineService.reportState(EngineState.EngineWaitStateComp);
			}
			m_prevThread = null;

			return true;
		} catch (Exception e) {
			Engine.crashReport(e);
			return false;
		}
	}

	void stopConnect() {
		m_stopConnect = true;
	}
	
	boolean isConnecting() {
		return m_connecting;
	}

	/**
	 * Example: with forceShortInterval false and Wi-Fi connected, the next scan is set for 60000
	 * ms; when not connected, 20000 ms; when forced, 12000 ms. Nothing is scheduled while Wi-Fi is
	 * off.
	 */
	public void scheduleNewScanTimer(boolean 		forceShortInterval) {
		synchronized (WeFi.App().syncObj()) {
			if (!Engine.wifiCmds().isOn())
				LOG.d("WiFi is off - will not schedule scan!");
			else {
				long interval = SCAN_TIMER_INTERVAL_SHORT;

				if (!forceShortInterval) {
					if  (Engine.wifiCmds().isConnected())
						interval = WiFiOnLogic.SCAN_TIMER_INTERVAL_LONG; // Reduce frequency of scans when connected
					else
						interval = WiFiOnLogic.SCAN_TIMER_INTERVAL_MEDIUM;
				}

				boolean lastTmrCncl = false;
				// Cancelling the old timer leaves one pending scan task at a time.
				if (m_scanTimer != null)  {
					m_scanTimer.cancel();
					lastTmrCncl = true;
				}

				WiFiOnTimerTask	scanTask = new WiFiOnTimerTask();
				m_scanTimer = WeFiUtilTimer.create("ScanTimer");
				m_scanTimer.schedule(scanTask, interval);
				LOG.d("scheduleNewScanTimer ended, last timer canceled=" + lastTmrCncl, ", interval=" + interval);
			}
		}
	}

	/**
	 * Interrupts are swallowed, so this returns only once the driver is ready to connect or
	 * shouldExit holds.
	 */
	private void waitForSupplicant() {
		while (!Engine.shouldExit(this) && !Engine.wifiCmds().readyToConnect()) {
			LOG.d("Supplicant is uninitialized - restarting loop");
			try {
				Thread.sleep(SUPPLICANT_UNINITIALIZED_INTERVAL);
			} catch (InterruptedException e) {
			}
		}
	}

	private void autoConnectLogic() {

		LOG.d(m_threadIdStr, "-------- STARTED AUTO --------- ");
		
		m_stopConnect = false;
		try {
			int numberOfTries = 0;
			// The auto-session behavior event is recorded only when the loop starts without a
			// connection.
			boolean alreadyConnected = Engine.wifiCmds().isConnected();

			if (!alreadyConnected) {
				Engine.m_statisticsMan
						.handleBehaviorEvent(BehaviorEvent.AUTO_SESSION_START_ACTION);
			}

			do {
				// The empty-round count carries across wake-ups, so limits in autoLogicLoopEnded
				// count over the whole session.
				numberOfTries = this.autoConnectToWifi(numberOfTries);
				if (!Engine.shouldExit(this)) {
						LOG.d(m_threadIdStr, "Auto logic going to sleep forever");
				
						try {
							Thread.sleep(SLEEP_FOREVER);
						} catch (Exception e) {
								// Interrupted while waiting
							m_lastInetStatus = INetTestRes.NoInternet;
						}
				}
			} while (!Engine.shouldExit(this));
		} catch (Exception e) {
			Engine.crashReport(e);
		}
		LOG.d(m_threadIdStr, "-------- EXITED AUTO --------- ");
	}

	/**
	 * Loops until a verified good connection exists. A connection is checked first, and a failed
	 * check disconnects. Otherwise the next candidate AP is tried; success continues the loop so
	 * the new link is verified on the next pass, and failure removes the profile just created.
	 * When no candidate remains, autoLogicLoopEnded counts the round and pauses.
	 */
	private int autoConnectToWifi(int numberOfTriesBefore) {
		int numberOfTries = numberOfTriesBefore;
		AccessPointItf apToCon;
		m_connecting = true;

		// An existing association is given time to get an IP before isConnected is checked below.
		waitForSupplicant();
		// Workaround for CONNECTED but not VERIFIED, check again
		if (Engine.wifiCmds().isAssociated())
			waitForConnection();
		
		while (!Engine.shouldExit(this)) {
			m_connecting = true;

			if (Engine.wifiCmds().isConnected()) {
				if (verifyConnectionToAGoodAp()) {
					m_connecting = false;
					break;
				}
			} else {
				LOG.i("Not connected - will now search for Next Possible AP");
			}

			apToCon = Engine.m_apListMan.getNextPossibleAP();
			if (apToCon != null) {
				if  (connect(apToCon, null, false)) {
					m_connecting = false;
					continue;	
				}
				
				Engine.wifiCmds().removeLastCreatedProfile();
				LOG.i("Connect FAILED to ", apToCon,
						" continuing auto connection loop");
			} else {
				m_connecting = false;
				numberOfTries = autoLogicLoopEnded(numberOfTries);
			}
		}
		
		return numberOfTries;
	}
	
	
	/**
	 * With a known BSSID the active AP is refreshed; without one the cached active AP is used,
	 * which may be null.
	 */
	private AccessPointItf resolveCurrentAp() {
		Bssid mac = Engine.wifiCmds().getConnectedBSSID();
		boolean macKnown = mac != null;
		
		AccessPointItf resultAp = macKnown ? Engine.m_apListMan.updateActiveAp(true) :
											   Engine.m_apListMan.getActiveAp();
		LOG.d("macKnown=" + macKnown, ", resultAp=", (resultAp));

		return resultAp;
	}
	
	/**
	 * Example: a blacklisted AP is rejected. With two home spots in the list, a non-home AP is
	 * rejected and a home AP passes. With no home spots, any non-blacklisted AP passes.
	 */
	private boolean isLegitimate(AccessPointItf checkedAp) {
		boolean isLegitimate = true;
		
		TUserPreference apPref = checkedAp.GetUserPreference();
		boolean isBlocked = apPref == TUserPreference.UPRF_BLACKLIST;
		boolean isHome = apPref == TUserPreference.UPRF_HOMESPOT;
		int numOfHome = Engine.m_apListMan.getApNumByFilter(SpotsFilterType.HOME);
		
		if  (isBlocked) // Blacklisted spot
			isLegitimate = false;
		else if	(numOfHome > 0) { // At least 1 home spot exists
			if  (! isHome) // current is not home
				isLegitimate = false;
		}
		
		LOG.d("returning isLegitimate=" + isLegitimate, ", isBlocked=" + isBlocked, 
					 ", isHome=" + isHome, ", HomeSpots=" + numOfHome);
		return isLegitimate;
	}
	
	/**
	 * A home spot is kept even when the internet test fails. Any other AP must test as Internet,
	 * otherwise the link is dropped.
	 */
	private boolean	verifyConnectionToAGoodAp() {
		boolean retVal = false;
		
		AccessPointItf resultAp = resolveCurrentAp();
		if  (resultAp == null) {
			LOG.w("connected but resultAp is null!");
		} else {
			boolean isLegitimate  = isLegitimate(resultAp);

			if  (isLegitimate) { 
				verifyInternetConnection(resultAp);
				if  (m_lastInetStatus == INetTestRes.Internet || 
					resultAp.GetUserPreference() == TUserPreference.UPRF_HOMESPOT) {
					postSuccessConnect(resultAp);
					retVal = true;
				}
			}
			if  (! retVal)
				Engine.wifiCmds().disconnect();  // Disconnect from Blacklisted or no internet accessible AP
		}

		LOG.d("verifyConnectionToAGoodAp returning=" + retVal);
		return retVal;
	}

	/**
	 * Example: calls with 0 and 1 return 1 and 2; at 2 the captive dialog shows if captive spots
	 * exist, and at 5 failure states are sent. At 1 with an empty list it polls up to 5 times at
	 * 400 ms; otherwise it sleeps 3000 ms.
	 */
	private int autoLogicLoopEnded(int currentNumberOfTries) {
		// No AP to connect to found
		int numberOfTries = currentNumberOfTries;
		numberOfTries++;

		if (numberOfTries == MAX_CMM_LOOPS) {
			sendAutoConFailureMessages();
			m_numberOfTries = 0;
		} else if (numberOfTries == MAX_CP_LOOPS
				&& Engine.m_apListMan
						.getApNumByFilter(SpotsFilterType.CAPTIVE) > 0) {
			// Found a captive portal - ask the user to perhaps disconnect and open a browser
			EngineService.reportState(EngineState.EngineOnlyCaptiveDialog);
		}
		
		// Fast polling is used only in the first round while the scan list is empty; a scan result
		// ends it early.
		if  (numberOfTries < MAX_CP_LOOPS && Engine.m_apListMan.getApNumByFilter(SpotsFilterType.ALL) == 0) {
			for (int i = 0; i < LOGIC_FIRST_SLEEP_ROUNDS_NUM; i++) {
				try {
					Engine.wifiCmds().readScan();
					// Check again
					if (Engine.m_apListMan.getApNumByFilter(SpotsFilterType.ALL) > 0)
						break;
					LOG.d("Sleep for ", LOGIC_FIRST_SLEEP_PER_ROUND, " millis");
					Thread.sleep(LOGIC_FIRST_SLEEP_PER_ROUND);
				} catch (InterruptedException e1) {
					LOG.w("NoSleepOnStartLogic Sleep interrupted");
					break;
				}
			}
		} else {
			try {
				LOG.d("Sleep for ", LOGIC_SLEEP, " millis before trying again");
				Thread.sleep(LOGIC_SLEEP);
			} catch (Exception e) {
				// Ignored
			}
		}
		
		return numberOfTries;
	}

	/**
	 * Picks the most specific failure in order: empty scan, then only locked spots, then captive
	 * spots present, else cannot verify.
	 */
	private static void	sendAutoConFailureMessages() {
		EngineState state;
		
		state = EngineState.EngineNoAutoConError; // Until discovered otherwise
		int totalAPNum = Engine.m_apListMan.getApNumByFilter(SpotsFilterType.ALL);
		
		if (totalAPNum == 0)
			state = EngineState.EngineEmptyScanError;
		else {
			int numLocked = Engine.m_apListMan.getApNumByFilter(SpotsFilterType.LOCKED);
			boolean onlyLockedSpots = numLocked == totalAPNum;
			
			if  (onlyLockedSpots)
				state = EngineState.EngineOnlyLockedError;
			else {
				boolean thereAreCaptives  = Engine.m_apListMan.getApNumByFilter(SpotsFilterType.CAPTIVE) != 0;
				if  (thereAreCaptives)
					state = EngineState.EngineOnlyCaptiveError;
				else
					state = EngineState.EngineCantVerifyError;
			}
		}
		
		EngineService.reportState(state);
	}
	
	/**
	 * Marks the result Failed first, so callers see Failed when the link is not associated, the AP
	 * is null or the thread was stopped.
	 */
	private void verifyInternetConnection(AccessPointItf apInfo) {
		m_lastInetStatus = INetTestRes.Failed;
		if (! Engine.wifiCmds().isAssociated())
			return;
		
		if (apInfo != null) {
			LOG.d(m_threadIdStr,	"verifyInternetConnection:  Test For INET for ap=", apInfo.GetSsid());

			if (m_Thread != null && Thread.currentThread().isAlive()) {
				EngineService.reportState(EngineState.EngineInetTest);

				startServerEarlyOnVerifiedSpots(apInfo);

				InternetVerification inetVerify = new InternetVerification();
				// Spots already marked verified get the longer timeout.
				boolean longTimeout = apInfo.InternetStatus() == TInternetStatus.WF_INTERNET_VERIFIED;
				int timeout = longTimeout ? VERIFIED_SPOT_TIMEOUT : NON_VERIFIED_SPOT_TIMEOUT;

				m_lastInetStatus = inetVerify.verifyInternetConnection(timeout);

				// During shutdown it returns before writing the result to the AP list.
				if  (Engine.shuttingDown())
					return;

				boolean connected = m_lastInetStatus == INetTestRes.Internet;
				if (connected)
					LOG.d(m_threadIdStr, "verifyInternetConnection: TestInternet == TRUE");
				else
					LOG.d(m_threadIdStr,	"verifyInternetConnection: TestInternet result == FALSE");

				if (m_lastInetStatus == INetTestRes.Captive) {
					LOG.d(m_threadIdStr,	"verifyInternetConnection: Found CP");

					Engine.m_apListMan
							.SetInternetTestResult(TServiceDetectorResult.WF_SERVICE_CAPTIVE);
					// Show CP notification
					Engine.m_notifMan.cpNotifCheckAndShow();
				} else if (m_Thread != null && Thread.currentThread().isAlive()) {
					if (connected) {
						LOG.d(m_threadIdStr, "verifyInternetConnection: Con Success");

						Engine.m_apListMan.SetInternetTestResult(TServiceDetectorResult.WF_SERVICE_INTERNET);
					} else {
						Engine.m_apListMan.SetInternetTestResult(TServiceDetectorResult.WF_SERVICE_NO_INTERNET);
					}
				} // end if
			} // end if
		}
	}

	/**
	 * For spots already verified, server talk starts before the test, and the flag lets
	 * postSuccessConnect skip a second start.
	 */
	private void startServerEarlyOnVerifiedSpots(AccessPointItf apInfo) {
		boolean alreadyVerified = apInfo.InternetStatus() == TInternetStatus.WF_INTERNET_VERIFIED;
		if  (alreadyVerified) {
			m_startedServerEarly = true;
			Engine.m_cpBridge.startServerTalking();
		} else 
			m_startedServerEarly = false;
	}
	
	/**
	 * Resets the manual retry count and plays the sound. On Internet or Captive, it starts server
	 * talk unless it already started early, in which case it only clears the flag. Internet also
	 * reports Connected, sends analytics and acquires the location.
	 */
	private void postSuccessConnect(AccessPointItf connAP) {
		try {
			Engine.wifiCmds().resetLastCreatedProfile();
			Engine.m_statisticsMan.handleConnectionToApInetVerifiedEvent();

			m_numberOfTries = 0;

			LOG.d("WiFiOnLogic.postSuccessConnect: apInfo.ssid=", (connAP == null ? "null" : connAP.GetSsid().toString()),
						 ", m_inetStatus=", m_lastInetStatus);
			playConnectSound();

			if  (m_lastInetStatus == INetTestRes.Internet) {
				EngineService.reportState(EngineState.EngineConnected);
				
				AnalyticsManager.getInstance().SendEventsNow(); //send all possible GA events
				Engine.m_currentLocation.acquireCurrentLocation();

				if (!m_startedServerEarly) {
					Engine.m_cpBridge.startServerTalking();
				}
				else {
					m_startedServerEarly = false;
				}
			}
			else if  (m_lastInetStatus == INetTestRes.Captive) {
				LOG.d("WiFiOnLogic.postSuccessConnect: m_startedServerEarly", (m_startedServerEarly ? "true" : "false"));
				if (!m_startedServerEarly) {
					Engine.m_cpBridge.startServerTalking();
				}
				else {
					m_startedServerEarly = false;
				}
			}

		} catch (Exception e) {
			Engine.crashReport(e);
		} 
	}

	/**
	 * Errors here go to debugReport rather than crashReport.
	 */
	private static void playConnectSound() {
		try {
			if (Engine.wifiCmds().isOn() && EnginePrefs.getInstance().playSound())
				Engine.m_soundMan.play(SoundManager.Sound.CONNECTION);
		} catch (Exception e) {
			Engine.debugReport(e);
		}
	}

	/**
	 * Each run scans under the app sync object and reschedules itself; a failed scan forces the
	 * 12000 ms interval.
	 */
	class WiFiOnTimerTask extends WeFiTimerTask {

		@Override
		protected void onRun() {
			synchronized (WeFi.App().syncObj()) {
				boolean scanSucceed = Engine.wifiCmds().scan();
				scheduleNewScanTimer(!scanSucceed); // re-schedule timer for another run
				LOG.i(getClass().getName(),
						".onRun: scan task finished, scanSucceed=" + scanSucceed);
			}
		}
	}
}
