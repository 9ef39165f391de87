/*
 * Sends install, upgrade, EULA, usage, mapping and page-view hits to a Google Analytics tracker. A
 * lazily created singleton starts the tracker with the UA key read from EnginePrefs. Each public
 * track method wraps its category, action and value in a TrackingRunnable and submits it to the
 * global thread pool; when the runnable runs, it calls the tracker, using the app version as the
 * event label. Because the tracker runs in manual dispatch mode, recorded hits go out when
 * SendEventsNow submits a dispatch task. destroy stops the tracker and clears the singleton, so
 * the next getInstance builds and starts a fresh one.
 */
package analytics;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.bratenor.wefi1.WeFi;

import logic.Engine;
import logic.EnginePrefs;
import logic.LoggerWrapper;
import logic.WeFiVersion;

import util.LogSection;
import util.PoolExecutor;
import util.WeFiRunnable;
import util.WeFiThreadPool;

public class AnalyticsManager {

	private final static String CAT_INSTALL = "Install";
	private final static String ACT_INSTALL = "install";
	private final static String ACT_UPGRADE = "upgrade";
	
	private final static String CAT_EULA = "EULA";
	private final static String ACT_EULA_ACCEPT = "EULA_Accept"; 
	private final static String ACT_EULA_CLOSE = "EULA_Close"; 
	private final static String ACT_EULA_NOTIF_CLEARED = "EULA_Notif_Cleared"; 
	
	private final static String CAT_USAGE = "ApplicationUsage";
	private final static String ACT_SERVICE_START = "Service_Start";
	private final static String ACT_MAN_AP_SELECT = "Manual_AP_Select";
	private final static String ACT_MAN_BUTTON = "Manual_Button";
	private final static String ACT_AUTO_BUTTON = "Auto_Button";
	private final static String ACT_QUIT_APP = "Quit_App";
	
	private final static String ACT_ACTIVITY_SESSION_TIMED = "Activity_Session_Length_Timed"; //append with Activity sub-page name.
	
	private final static String CAT_USER_MAPPING = "UserMapping";
	/**
	 * Public action codes; a caller passing one to trackMappingEvent has it filed under the
	 * UserMapping category with value 0.
	 */
	public final static String ACT_MAP_WEB_LOADED = "Mapping_Web_Page_loaded";
	public final static String ACT_MAP_AP_DISMISSED = "Mapping_Ap_Dismissed";
	public final static String ACT_MAP_NEW_CATEGORIES_DISPLAYED = "Mapping_New_CategoriesDisplayed";
	public final static String ACT_MAP_CATEGORY_SELECT_HOME_OFFICE = "Mapping_New_CategorySelected_HomeOffice" ;
	public final static String ACT_MAP_CATEGORY_SELECT_AIRPORT = "Mapping_New_CategorySelected_Airport";
	public final static String ACT_MAP_CATEGORY_SELECT_HOTEL = "Mapping_New_CategorySelected_Hotel";
	public final static String ACT_MAP_CATEGORY_SELECT_BUSINESS = "Mapping_New_CategorySelected_BusinessLounge";
	public final static String ACT_MAP_CATEGORY_SELECT_REST_CAFE = "Mapping_New_CategorySelected_RestCafe";
	public final static String ACT_MAP_CATEGORY_SELECT_LEISURE = "Mapping_New_CategorySelected_LeisureNightlife";
	public final static String ACT_MAP_CATEGORY_SELECT_LIBRARY = "Mapping_New_CategorySelected_Library";
	public final static String ACT_MAP_CATEGORY_SELECT_MUSEUM = "Mapping_New_CategorySelected_MuseumTouristInformation";
	public final static String ACT_MAP_CATEGORY_SELECT_EDUCATION = "Mapping_New_CategorySelected_Education";
	public final static String ACT_MAP_CATEGORY_SELECT_SHOPPING = "Mapping_New_CategorySelected_ShoppingCenter";
	public final static String ACT_MAP_CATEGORY_SELECT_HEALTH = "Mapping_New_CategorySelected_Health";
	public final static String ACT_MAP_CATEGORY_SELECT_TRANSPORTATION = "Mapping_New_CategorySelected_TransportationBusStop";
	public final static String ACT_MAP_CATEGORY_SELECT_MUNICIPAL = "Mapping_New_CategorySelected_Municipal";
	public final static String ACT_MAP_EDIT_INFO_DISPLAYED = "Mapping_Edit_InfoDisplayed";
	public final static String ACT_MAP_EDIT_CLICKED = "Mapping_Edit_ButtonClicked";
	
	public final static String ACT_CLIENT_CLOSED_BEFORE_CONNECTION = "Client_Closed_Before_Connection";
	public final static String ACT_CLIENT_CLOSED_AFTER_CONNECTION = "Client_Closed_After_Connection";
	public final static String ACT_CLIENT_CLOSED_DURING_MAP_FLOW = "Client_Closed_During_Flow";
	
	/**
	 * Computed once at class load and sent as the label of every event hit.
	 */
	private final static String LABEL_CURRENT_VERSION = WeFiVersion.weFiVer(); 
	
	/**
	 * Instance field despite its prefix; it is set in the constructor before anything else, so the
	 * catch paths and the runnables can log.
	 */
	private LoggerWrapper s_Log;
	
	// Singleton instance
	private static AnalyticsManager s_Instance;
	
	/**
	 * Static, but reassigned from EnginePrefs each time a manager is constructed, including after
	 * destroy.
	 */
	private static String m_analyticsUa;
	private GoogleAnalyticsTracker m_Tracker;
	
	/**
	 * Any failure is only reported through debugReport, so the instance is still returned, with
	 * m_Tracker either null or never started.
	 */
	private AnalyticsManager() {
		s_Log = LoggerWrapper.getLogger(LogSection.Analytics);
		try{
			// Get an Analytics tracker object.
			s_Log.i("Creating Analytics Manager unique instance");
			m_Tracker = GoogleAnalyticsTracker.getInstance();
			m_analyticsUa = EnginePrefs.getInstance().getAnalyticsUa();
			// Start the tracker in manual dispatch mode.
			m_Tracker.start(m_analyticsUa, WeFi.App());
		}catch(Exception e){
			Engine.debugReport(e);
		}
	}
	
	/**
	 * Return instance.
	 * @return Instance of the analytics manager.
	 */
	public static AnalyticsManager getInstance(){
		// After destroy sets s_Instance to null, the next call constructs a new manager and
		// restarts the tracker.
		if(s_Instance == null){
			s_Instance = new AnalyticsManager();
		}
		return s_Instance;
	}

	public void trackInstallEvent(){
		try{
			// The EnginePrefs flag is set right after the task is submitted, not after the hit is
			// sent, so later calls do nothing even if that hit never arrives.
			if( !EnginePrefs.getInstance().getInstallEventSent() ){
				s_Log.i( "Tracked Install!" );
				// Value 0; the label is still the version string added in TrackingRunnable.
				trackEvent(CAT_INSTALL, ACT_INSTALL, 0);
				EnginePrefs.getInstance().setInstallEventSent(true);
			}
		}catch(Exception e){
			Engine.crashReport(e);
		}
	}
	
	public void trackUpgradeEvent(){
		try{
			// Same once-only guard as install, using its own flag so an install and an upgrade can
			// each be sent once.
			if( !EnginePrefs.getInstance().getUpgradeEventSent() ){
				s_Log.i( "Tracked Upgrade!" );
				trackEvent(CAT_INSTALL, ACT_UPGRADE, 0);
				EnginePrefs.getInstance().setUpgradeEventSent(true);
			}
		}catch(Exception e){
			Engine.crashReport(e);
		}
	}
	
	
	public void trackMappingEvent( String eventCode ){
		trackEvent(CAT_USER_MAPPING, eventCode);
	}
	
	public void trackEventEulaAccept(){
		trackEvent(CAT_EULA, ACT_EULA_ACCEPT);
	}
	
	public void trackEventEulaClose(){
		trackEvent(CAT_EULA, ACT_EULA_CLOSE);
	}
	
	public void trackEventEulaNotifCleared(){
		trackEvent(CAT_EULA, ACT_EULA_NOTIF_CLEARED);
	}
	
	public void trackEventServiceStart(){
		trackEvent( CAT_USAGE, ACT_SERVICE_START );
	}
	
	public void trackEventManualApSelect(){
		trackEvent( CAT_USAGE, ACT_MAN_AP_SELECT );
	}
	
	public void trackEventManualButton(){
		trackEvent( CAT_USAGE, ACT_MAN_BUTTON );
	}
	
	public void trackEventAutoButton(){
		trackEvent( CAT_USAGE, ACT_AUTO_BUTTON );
	}
	
	public void trackEventQuitApp(){
		trackEvent( CAT_USAGE, ACT_QUIT_APP );
	}
	
	/**
	 * For example, activityName "Main" with length 30 sends action
	 * "Activity_Session_Length_Timed__Main" with value 30 under ApplicationUsage.
	 */
	public void trackActivitySesstionTimed( String activityName, int length ){
		String action = String.format( "%s__%s", ACT_ACTIVITY_SESSION_TIMED, activityName );
		trackEvent( CAT_USAGE, action, length );
	}
	
	/**
	 * Synchronized on the manager; hits queued after this find m_Tracker null, and the event path
	 * then skips them.
	 */
	public synchronized void destroy(){
		s_Log.i("Stopped Analytics Manager");
		try{
			m_Tracker.stop();
		}catch(Exception e){
			Engine.debugReport(e);
		}
		s_Instance = null;
		m_Tracker = null;
	}
	
	public void SendEventsNow(){
		// The same m_sendEvents instance is submitted on every call rather than a new runnable per
		// request.
		WeFiThreadPool.submit(m_sendEvents, PoolExecutor.GLOBAL_TASKS);
	}
	
	private WeFiRunnable m_sendEvents = new WeFiRunnable(
			"AnalyticsManager.sendEvents"){
		@Override
		public void onRun() throws Exception {
			s_Log.i("Try to send now!");
			try{
				// The boolean result is only logged; nothing retries on false.
				boolean retVal = m_Tracker.dispatch();
				if( retVal ){
					s_Log.i("Sent Events!"); 
				}else{
					s_Log.w( "Failed to send Events!" );
				}
			}catch(Exception e){
				Engine.debugReport(e);
			}
		}
	};
	
	/** 
	 * Tracks the event in a runnable that is executed in the global thread pool. 
	 * @param category
	 * @param action
	 */
	private void trackEvent( String category, String action ){
		// Two-argument form always sends value 0, which the mapping, EULA and usage methods rely
		// on.
		TrackingRunnable event = new TrackingRunnable( "trackEvent " + category, 
										TrackingRunnable.EVENT,
										category,
										action,
										0 );
		
		WeFiThreadPool.submit(event, PoolExecutor.GLOBAL_TASKS);
	}
	
	/**
	 * Carries a real value, such as a session length or the 0 used by install and upgrade.
	 */
	private void trackEvent( String category, String action, int value ){
		TrackingRunnable event = new TrackingRunnable( "trackEvent " + category,
				TrackingRunnable.EVENT,
				category,
				action,
				value );
		
		WeFiThreadPool.submit(event, PoolExecutor.GLOBAL_TASKS);
	}
	
	public void trackActivityPageview( String activityName ){
		// Category is null here; the activity name travels in the eventCode slot and becomes the
		// page path.
		TrackingRunnable pageview = new TrackingRunnable( "trackActivityPageview " + activityName,
							TrackingRunnable.PAGEVIEW,
							null,
							activityName,
							0);
		
		WeFiThreadPool.submit(pageview, PoolExecutor.GLOBAL_TASKS);
	}
	
	/**
	 * Reads the outer m_Tracker when it runs, not when it is built, so a destroy between
	 * submission and run changes the outcome.
	 */
	private class TrackingRunnable extends WeFiRunnable{
		
		/**
		 * Type tags; any other value makes onRun do nothing.
		 */
		static final int EVENT = 0;
		static final int PAGEVIEW = 1;
		
		private int m_type;
		private String m_category;
		private String m_eventCode;
		private int m_value;
		
		/**
		 * 
		 * @param actionName
		 * @param type
		 * @param category - null for page view
		 * @param eventCode
		 * @param value
		 */
		public TrackingRunnable(String actionName, int type, String category, String eventCode, int value) {
			super(actionName);
			m_type = type;
			m_category = category;
			m_eventCode = eventCode;
			m_value = value;
		}

		@Override
		public void onRun() throws Exception {
			if( m_type == EVENT ){
				trackEvent( m_category, m_eventCode, LABEL_CURRENT_VERSION, m_value );
			} else if ( m_type == PAGEVIEW )
				trackPageView( m_eventCode );
		}
		
		/**
		 * The lock is this runnable instance, which each hit owns alone.
		 */
		private synchronized void trackEvent( String category, String action, String label, int value ){
			// Null after destroy; the event is then dropped without logging.
			if(m_Tracker != null){
				s_Log.i("TrackingRunnable: Tracked event= { category=", category, 
						" action=", action, 
						" label=", label, 
						" value=", String.valueOf(value), " }");
				try{
					m_Tracker.trackEvent(category, action, label, value);
				} catch( Exception e ){
					// Exceptions are sent to crashReport instead of escaping into the thread pool.
					Engine.crashReport(e);
				}
			}
		}
		
		private void trackPageView( String page ){
			s_Log.i("TrackingRunnable: Tracked page=", page);
			try {
				m_Tracker.trackPageView(page);
			} catch (Exception e){
				Engine.crashReport(e);
			}
		}
	}

}
