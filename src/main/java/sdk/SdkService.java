/*
 * Serves the remote SDK interface for bound clients. Most requests go through postAction, which
 * checks the client against the registered list kept by SdkEventsHandler and then submits a
 * runnable action to the background pool. postAction returns a WeFiResults code at once, and the
 * outcome later reaches the client through its callback. Release-internet, open-GUI,
 * service-version and the find-WiFi requests are handled directly on the calling thread instead.
 * getInternetOverWiFi and releaseInternetOverWiFi share the per-client internet-required marks and
 * m_WeFiTurnedInetOn, so WiFi this service switched on is switched off only when no client still
 * requires internet.
 */
package sdk;

import android.content.Intent;

import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.IWeFiRemoteSdkService;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiResults;
import com.bratenor.sdk.common.WeFiSdk3rdPartyVersion;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.util.SdkLog;
import com.bratenor.wefi1.WeFi;
import com.bratenor.wefi1.WeFiApp;

import logic.Engine;
import logic.EngineService;
import logic.EngineState;
import logic.LoggerWrapper;

import sdk.action.ConnectAction;
import sdk.action.ConnectWithPassAction;
import sdk.action.GetWeFiBasicStateAction;
import sdk.action.GetWeFiExtendedStateAction;
import sdk.action.NotifyInternetSearchEndedCallback;
import sdk.action.ScanRefreshAction;
import sdk.action.TurnAutoOffAction;
import sdk.action.TurnAutoOnAction;
import sdk.action.TurnWiFiOffAction;
import sdk.action.TurnWiFiOnAction;
import sdk.action.initAction;
import sdk.action.unregAction;
import sdk.stateHandler.EventsMngr;

import util.LogSection;
import util.PoolExecutor;
import util.WeFiRunnable;
import util.WeFiThreadPool;

/**
 * SDK Service is all about sdk functionality 
 * <br> The sdkService is implemented by the SdkHandler object mainly
 * <br> The Handler keeps track of registered clients and the current state in respect to sdk requests
 * <br> The service submits actions to a background thread pool
 * 
 *
 */
public class SdkService extends IWeFiRemoteSdkService.Stub
{
		/**
		 * Static logger for the SDK section, shared by every instance and used by all the request
		 * methods for tracing.
		 */
		public final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.SDK);

		/**
		 * One static instance is handed to every registered caller of weFiSdkServiceVersion, so
		 * sharing it relies on it never changing.
		 */
		private static final WeFiSdkServiceVersion SDK_SERVICE_VER = // must be immutable
				                new WeFiSdkServiceVersion("ServiceBeta4", 4L); 

		/** The delay map shared by timed actions */
		protected static final RequiredDelayActionsMap TimedActions = new RequiredDelayActionsMap(); 
		
		/**
		 * Handles sdk events and keeps the registered sdk clients
		 */
		protected SdkEventsHandler m_sdkHndlr;
		/**
		 * Lock used only by postAction. It makes the client lookup, the removal of an expired
		 * client and the pool submission one step per request, so two binder calls cannot
		 * interleave them.
		 */
		private Object m_postActionSyncObj = new Object();
		/**Tracks whether getInternetOverWiFi turned WiFi on<br>
		 * Note: calling SetWiFiOffState() resets this to false*/
		private boolean m_WeFiTurnedInetOn = false;

		/**
		 * CTOR
		 */
		public SdkService() 
		{		
			// The handler is created and registered with EventsMngr before any request can arrive.
			// Every request method dereferences m_sdkHndlr, so it must exist from construction on.
			LOG.i("SdkService created");
			
			m_sdkHndlr = new SdkEventsHandler();
			EventsMngr.unique().add(m_sdkHndlr);
		}		
		/**
		 * Post actions helper, will check for errors (null action, invalid or expired client)
		 * @param callback The client's callback
		 * @param req The request type
		 * @param clntId The client's id
		 * @param action The action to invoke
		 * @return The request result
		 */
		protected WeFiResults postAction(IWeFiClientCallback callback,
				                         WeFiRequests req,
		                                 WeFiSdkClientIdentity clntId,
		                                 WeFiRunnable action)
		{
			// Passes true, so a client that is not registered is rejected with INVALID_CLIENT.
			return postAction(callback, req, clntId, action, true);
		}

		/**
		 * Post actions helper, will check for errors (null action, invalid or expired client)
		 * @param callback The client's callback
		 * @param req The request type
		 * @param clntId The client's id
		 * @param action The action to invoke
		 * @param checkClntValidity - Whether to check if client is registered or not -- TRUE for all except for wefiInit
		 * @return The request result
		 */
		protected WeFiResults postAction(IWeFiClientCallback callback,
                					     WeFiRequests req,
                					     WeFiSdkClientIdentity clntId,
			                             WeFiRunnable action, 
			                             boolean checkClntValidity)
		{
			// The whole check-and-submit sequence runs under m_postActionSyncObj.
			synchronized (m_postActionSyncObj)
			{
				try
				{
					// A null action is reported as GENERAL_ERROR both through the callback and as
					// the return value. An exception thrown by the callback is only logged, so the
					// return code still reaches the caller.
					if (action == null)
					{
						LOG.e("postAction: got null action, aborting!");
						try
						{
							callback.onRequestError(req, WeFiResults.GENERAL_ERROR);
						}
						catch (Exception e1)
						{
							SdkLog.Err(e1);
						}

						return WeFiResults.GENERAL_ERROR;
					}
					
					// The text "null" is used only for the log line when no identity is given.
					String clientId = "null";
					if(clntId!=null)
						clientId = clntId.toString();
					
					LOG.i("postAction: action=", action.toString(), " clntId=", clientId, " checkClntValidity=", checkClntValidity);
				
					// The lookup result selects the case. A missing client with checking on gives
					// INVALID_CLIENT. A missing client with checking off, as for wefiInit, is
					// submitted. A present but expired client is rejected even when checking is
					// off. A present, unexpired client is submitted.
					SdkClient clnt = m_sdkHndlr.sdkClnts().getClient(clntId);
					if (clnt == null && checkClntValidity)// client not found in list
					{
						LOG.e("Invalid client - clntId could not be found!");
						
						try
						{
							callback.onRequestError(req, WeFiResults.INVALID_CLIENT);
						}
						catch (Exception e1)
						{
							SdkLog.Err(e1);
						}
						return WeFiResults.INVALID_CLIENT;
					}
					else if (clnt != null && clnt.isExpired())
					{
						// The removal comes before the callback in the same try block, so a
						// failing callback does not leave the expired client registered.
						LOG.w("Sdk Key expired - removing client from list");

						try
						{
							// remove client from list. From now on any request from this client is invalid
							m_sdkHndlr.sdkClnts().removeClient(clntId);

							callback.onRequestError(req, WeFiResults.INVALID_CLIENT);
						}
						catch (Exception e1)
						{
							SdkLog.Err(e1);
						}

						return WeFiResults.INVALID_CLIENT;
					}

					// Start the Runnable Task
					WeFiThreadPool.submit(action, PoolExecutor.SDK_GUI_OTHER); 
					
					// OK means only that the action was queued on the SDK_GUI_OTHER executor, not
					// that it ran or succeeded.
					return WeFiResults.OK;
				}
				catch (Exception e)
				{
					// Any other exception raised during the lookup, removal or submission is
					// turned into GENERAL_ERROR, which is reported the same way as a null action.
					SdkLog.Err(e);
					
					try
					{
						callback.onRequestError(req, WeFiResults.GENERAL_ERROR);
					}
					catch (Exception e1)
					{
						SdkLog.Err(e1);
					}

					return WeFiResults.GENERAL_ERROR;
				}
			}
		}
		
		@Override
		public WeFiResults wefiInit(IWeFiClientCallback callback, WeFiSdkClientIdentity clntId, 
				                    String key, WeFiSdkClientVersion clntVer, WeFiSdk3rdPartyVersion otherVer)
		{
			LOG.i("wefiInit started, package is: ", otherVer.packageName());
			// Passes false because the client is not yet registered when it asks to register. An
			// existing entry for the same identity that has expired is still rejected.
			return postAction(callback, WeFiRequests.INIT, clntId, new initAction(
					callback, clntId, m_sdkHndlr, key, clntVer, otherVer), false);
		}

		@Override
		public WeFiResults unregisterCallback(IWeFiClientCallback callback, WeFiSdkClientIdentity clntId)
		{
			// Unregistration runs later on the pool, so the client stays in the list until
			// unregAction executes.
			return postAction(callback, WeFiRequests.UNREGISTER, clntId, new unregAction(clntId, m_sdkHndlr));
		}

		@Override
		public WeFiResults turnWiFiOn(IWeFiClientCallback callback, WeFiSdkClientIdentity clntId)
		{
			// TimedActions is the one static delay map shared by the WiFi on, WiFi off and
			// scan-refresh actions.
			return postAction(callback, WeFiRequests.TURN_WIFI_ON, clntId, new TurnWiFiOnAction(TimedActions));
		}

		@Override
		public WeFiResults turnWiFiOff(IWeFiClientCallback callback, WeFiSdkClientIdentity clntId)
		{
			return postAction(callback, WeFiRequests.TURN_WIFI_OFF, clntId, new TurnWiFiOffAction(TimedActions));
		}

		@Override
		public WeFiResults connect(IWeFiClientCallback callback, WeFiSdkClientIdentity clntId, WeFiAPInfo apInfo)
		{
			// The connect observer is recorded before postAction validates the client, so it is
			// set even when the request is then rejected.
			m_sdkHndlr.setConnectObserver(clntId);
			
			return postAction(callback, WeFiRequests.CONNECT, clntId, new ConnectAction(clntId, m_sdkHndlr, apInfo)); 
		}

		@Override
		public WeFiResults connectWithPassword(IWeFiClientCallback callback, WeFiSdkClientIdentity clntId, WeFiAPInfo apInfo, String pswd)
		{
			// As in connect, the observer is set before validation and the password is passed
			// unchanged to the queued action.
			m_sdkHndlr.setConnectObserver(clntId);
			return postAction(callback, WeFiRequests.CONNECT_WITH_PASSWORD, 
					          clntId, new ConnectWithPassAction(clntId, m_sdkHndlr, apInfo, pswd));
		}

		/**
		 * Resets the flag tracking whether WiFi was turned on for internet requests
		 */
		public void SetWiFiOffState()
		{
			// After this reset, releaseInternetOverWiFi no longer switches WiFi off when the last
			// requiring client releases.
			m_WeFiTurnedInetOn = false;
		}
		
		@Override
		public WeFiResults getInternetOverWiFi(IWeFiClientCallback callback,
				                               WeFiSdkClientIdentity clntId,
				                               boolean forceWiFiOn)
		{
			WeFiResults results;
			
			// The engine state is read once, and that single value decides between the two
			// branches below.
			EngineState state = EngineService.engineState();
			
			// Only EngineConnected counts as connected; any other state takes the search path.
			boolean alreadyConnected = (state == EngineState.EngineConnected);
			
			LOG.w("getInternetOverWiFi: before set - state=", state, ", alreadyConnected=", alreadyConnected, ", Inte Count=", m_sdkHndlr.sdkClnts().numOfInetRequiring());
		
			// Update the client that it requires Inet
			m_sdkHndlr.sdkClnts().setRequiredInternet(clntId, true);
			
			LOG.w("getInternetOverWiFi: after set - Inte Count=", m_sdkHndlr.sdkClnts().numOfInetRequiring());
			
			// When already connected, a SUCCESS search-ended notification is queued at once
			// instead of fetching state.
			if (alreadyConnected)
			{
				WeFiSearchEndReason endReason = WeFiSearchEndReason.SUCCESS; 
				
				results = postAction(callback, WeFiRequests.GET_INTERNET_OVER_WIFI, clntId,
		                new NotifyInternetSearchEndedCallback(clntId, m_sdkHndlr, endReason));
			}
			else
			{	
				//Decide if we need to turn WiFi on
				if ((!Engine.wifiCmds().isOn()) && forceWiFiOn)
				{
					// WiFi is switched on directly on the calling thread, before postAction
					// validates the client. This happens only when WiFi is off and forceWiFiOn is
					// true. If WiFi is already on, the flag is left as it was, so a later release
					// will not switch off WiFi this call did not turn on.
					Sdk2Engine.turnWiFiOn();
					m_WeFiTurnedInetOn = true;
				}

				// When not connected, a basic-state action is queued.
				results = postAction(callback, WeFiRequests.GET_INTERNET_OVER_WIFI, clntId,
		                                 new GetWeFiBasicStateAction(clntId, m_sdkHndlr));
			}
			
			return results;
		}

		@Override
		public WeFiResults releaseInternetOverWiFi(IWeFiClientCallback callback,
                                                   WeFiSdkClientIdentity clntId,
                                                   boolean leaveWiFiOn)
		{
			WeFiResults results;
			// Release bypasses postAction and the pool. Only presence in the list is checked, and
			// expiry is not.
			SdkClient clnt = m_sdkHndlr.sdkClnts().getClient(clntId);
			
			if (clnt == null)
			{
				LOG.e("Invalid client - clntId could not be found!");
				
				try
				{
					callback.onRequestError(WeFiRequests.RELEASE_INTERNET_OVER_WIFI, WeFiResults.INVALID_CLIENT);
				}
				catch (Exception e1)
				{
					SdkLog.Err(e1);
				}
				results = WeFiResults.INVALID_CLIENT;
			}
			else
			{
				// The client's mark is cleared before counting. For example, with two requiring
				// clients and WiFi turned on by this service, the first release leaves a count of
				// 1 and takes the else branch, so WiFi stays on. The second release leaves 0 and
				// switches WiFi off unless leaveWiFiOn is set.
				clnt.setRequiresInternet(false);
				
				LOG.w("releaseInet: m_WeFiTurnedInetOn=" + m_WeFiTurnedInetOn, ", leaveWiFiOn=" + leaveWiFiOn, ", removed, m_inetCallbacks size=" + m_sdkHndlr.sdkClnts().numOfInetRequiring());
				
				//Check if we want to turn WiFi off
				if(m_sdkHndlr.sdkClnts().numOfInetRequiring() <= 0 && m_WeFiTurnedInetOn)
				{
					LOG.w("releaseInet: inside if");
					if(!leaveWiFiOn)
					{
						Sdk2Engine.turnWiFiOff();
					}
					// The flag is cleared even when WiFi is left on, so a later release will not
					// switch off WiFi this service no longer tracks as its own.
					m_WeFiTurnedInetOn = false;
				}
				else
				{
					LOG.w("releaseInet: inside else");
				}
				
				// A known client always gets OK, whether or not WiFi was switched off.
				results = WeFiResults.OK;
			}
			
			return results;
		}

		@Override
		public WeFiResults getWeFiBasicState(IWeFiClientCallback callback, WeFiSdkClientIdentity clntId)
		{
			return postAction(callback, WeFiRequests.GET_WEFI_BASIC_STATE, clntId, new GetWeFiBasicStateAction(clntId, m_sdkHndlr));
		}

		@Override
		public WeFiResults getWeFiExtendedState(IWeFiClientCallback callback, WeFiSdkClientIdentity clntId)
		{
			return postAction(callback, WeFiRequests.GET_WEFI_EXTENDED_STATE, clntId, new GetWeFiExtendedStateAction(clntId, m_sdkHndlr));
		}
		
		@Override
		public WeFiResults openWeFiGUI(IWeFiClientCallback callback,
				                       WeFiSdkClientIdentity clntId) 
		{
			WeFiResults res;
			// IGNORED is kept if the launch throws. The client identity is not checked for this
			// request.
			res = WeFiResults.IGNORED;
			
			//Catch security exceptions
			try
			{
				Intent intent = new Intent();
				intent.setClass(WeFi.App(), WeFiApp.class);
				// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
				// non-activity context such as the application.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				WeFi.App().startActivity(intent);	
				res = WeFiResults.OK;
			} 
			catch (Exception e) 
			{
				LOG.w("Exception caught during openWeFiGUI. Message: " + e.getMessage());
			}
			
			return res;
		}

		@Override
		public WeFiResults scanRefresh(IWeFiClientCallback callback, WeFiSdkClientIdentity clntId)
		{
			return postAction(callback, WeFiRequests.SCAN_REFRESH, clntId, new ScanRefreshAction(TimedActions));
		}

		@Override
		public WeFiResults turnAutoModeOff(IWeFiClientCallback callback, WeFiSdkClientIdentity clntId)
		{
			return postAction(callback, WeFiRequests.TURN_AUTO_MODE_OFF, clntId, new TurnAutoOffAction());
		}

		@Override
		public WeFiResults turnAutoModeOn(IWeFiClientCallback callback, WeFiSdkClientIdentity clntId)
		{
			return postAction(callback, WeFiRequests.TURN_AUTO_MODE_ON, clntId, new TurnAutoOnAction());
		}
		
		@Override
		public WeFiResults weFiSdkServiceVersion(IWeFiClientCallback callback, WeFiSdkClientIdentity clntId)
		{
			WeFiResults res;
			// GENERAL_ERROR is returned only when an exception is caught. An unknown client still
			// gets OK, but its callback is not invoked.
			res = WeFiResults.GENERAL_ERROR;
			
			//Catch remote exceptions
			try
			{	
				SdkClient clnt = m_sdkHndlr.sdkClnts().getClient(clntId);
				if(clnt != null)
				{
					callback.onWeFiSdkServiceVersionReceived(SDK_SERVICE_VER);
				}
				res = WeFiResults.OK;
			} 
			
			catch (Exception e)
			{
				LOG.w("Exception caught during weFiSdkServiceVersion. Message: " + e.getMessage());
			}
			return res;
		}
		
		@Override
		public WeFiResults findWiFiByAddress(IWeFiClientCallback callback,
				                             WeFiSdkClientIdentity clntId,
				                             String address)
		{
			WeFiResults results;
			
			// Only one find-WiFi search may run at a time across all clients. A busy slot is
			// reported as IGNORED before the client's registration is checked.
			if(m_sdkHndlr.currentFindWifiClient() != null)
			{
				try
				{
					callback.onRequestError(WeFiRequests.FIND_WIFI_BY_ADDRESS, WeFiResults.IGNORED);
				}
				catch (Exception e)
				{
					SdkLog.Err(e);
				}

				results = WeFiResults.IGNORED;
			}
			else if (m_sdkHndlr.sdkClnts().getClient(clntId) == null)
			{
				try
				{
					callback.onRequestError(WeFiRequests.FIND_WIFI_BY_ADDRESS, WeFiResults.INVALID_CLIENT);
				}
				catch (Exception e)
				{
					SdkLog.Err(e);
				}

				results = WeFiResults.INVALID_CLIENT;
			}
			else
			{
				// The search slot is claimed before the search starts. This method leaves it set
				// whatever getSpots returns, and the result is OK only if the search started.
				m_sdkHndlr.setCurrentFindWifiClient(clntId);
				
				boolean startedSearching = Engine.m_findWiFiMan.getSpots(address);
				if(startedSearching)
				{
					results = WeFiResults.OK;
				}
				else
				{
					results = WeFiResults.IGNORED;
				}				
			}
			
			return results;
		}
		
		@Override
		public WeFiResults findWiFiByCurrentLocation(IWeFiClientCallback callback,
				                                   WeFiSdkClientIdentity clntId)
		{
			WeFiResults results;
			
			if(m_sdkHndlr.currentFindWifiClient() != null)
			{
				try
				{
					callback.onRequestError(WeFiRequests.FIND_WIFI_BY_CURRENT_LOCATION, WeFiResults.IGNORED);
				}
				catch (Exception e)
				{
					SdkLog.Err(e);
				}

				results = WeFiResults.IGNORED;
			}
			else if (m_sdkHndlr.sdkClnts().getClient(clntId) == null)
			{
				try
				{
					callback.onRequestError(WeFiRequests.FIND_WIFI_BY_CURRENT_LOCATION, WeFiResults.INVALID_CLIENT);
				}
				catch (Exception e)
				{
					SdkLog.Err(e);
				}

				results = WeFiResults.INVALID_CLIENT;
			}
			else
			{
				m_sdkHndlr.setCurrentFindWifiClient(clntId);
				
				// This method uses the same busy and registration checks as findWiFiByAddress,
				// then starts the search through startFind with a null argument.
				boolean startedSearching = Engine.m_findWiFiMan.startFind(null);
				if(startedSearching)
				{
					results = WeFiResults.OK;
				}
				else
				{
					results = WeFiResults.IGNORED;
				}				
			}
			
			return results;
		}
		
		@Override
		public WeFiResults findWiFiByLocation(IWeFiClientCallback callback,
				                              WeFiSdkClientIdentity clntId,
				                              double latitude,
				                              double longitude)
		{
			WeFiResults results;
			
			if(m_sdkHndlr.currentFindWifiClient() != null)
			{
				try
				{
					callback.onRequestError(WeFiRequests.FIND_WIFI_BY_LOCATION, WeFiResults.IGNORED);
				}
				catch (Exception e)
				{
					SdkLog.Err(e);
				}

				results = WeFiResults.IGNORED;
			}
			else if (m_sdkHndlr.sdkClnts().getClient(clntId) == null)
			{
				try
				{
					callback.onRequestError(WeFiRequests.FIND_WIFI_BY_LOCATION, WeFiResults.INVALID_CLIENT);
				}
				catch (Exception e)
				{
					SdkLog.Err(e);
				}

				results = WeFiResults.INVALID_CLIENT;
			}
			else
			{
				m_sdkHndlr.setCurrentFindWifiClient(clntId);
				
				// Latitude and longitude are passed on unchanged, with no range check here.
				boolean startedSearching = Engine.m_findWiFiMan.getSpots(latitude, longitude);
				if(startedSearching)
				{
					results = WeFiResults.OK;
				}
				else
				{
					results = WeFiResults.IGNORED;
				}				
			}
			
			return results;
		}
}
