/*
 * Single dispatcher that turns engine notifications into events for the registered SDK handlers.
 * Each public event method logs and then calls activate on one of twelve state-handler objects,
 * each built with this manager as its owner. Handlers are kept one per EngineEventsHandlerType.
 * The state handlers exist only after init, so the required order is setState, then init, then any
 * event method; destroy drops the instance so the next unique call starts over. reportState
 * records the active access point and then translates an EngineState into the matching event call.
 */
package sdk.stateHandler;

import com.bratenor.core.AccessPointItf;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiConnectionState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiFindWiFiResult;

import java.util.EnumMap;

import logic.Engine;
import logic.EngineState;
import logic.LoggerWrapper;
import logic.ServerState;

import sdk.IEngineEventsHandler;

import util.General;
import util.LogSection;

public class EventsMngr
{
	/**
	 * Created lazily by unique and cleared by destroy.
	 */
	private static EventsMngr		   s_unique			= null;

	private static final LoggerWrapper LOG				= LoggerWrapper.getLogger(LogSection.Engine);

	/**
	 * Set only at the end of init and reset by destroy; through isInitialized, add uses it to
	 * decide whether a new handler is initialized at once.
	 */
	private static boolean			   s_initCalled		= false;

	/**
	 * Last server state that was not SRV_FAILED; ServerStateChangedState writes it, and add hands
	 * it to handlers added after init.
	 */
	protected ServerState			   m_serverState;

	/**
	 * Shared state object that the state handlers read and change; it is not created here, so
	 * setState must supply it before init, serverStateChanged or reportState dereference it.
	 */
	private WeFiExtendedState		   m_state;
	private final String			   logClass			= getClass().getName();

	/**
	 * Holds one handler per type, so adding a second handler of the same type replaces the first.
	 */
	private EnumMap<EngineEventsHandlerType, IEngineEventsHandler> m_evntHndlrs = new EnumMap<EngineEventsHandlerType, IEngineEventsHandler>(EngineEventsHandlerType.class);

	// State handlers
	private AutomaticConFailedState	   m_autoConFailed;
	/**
	 * All state-handler fields stay null until init runs createStateHandlers, so an event method
	 * called before init ends in a NullPointerException.
	 */
	private BandwidthAvailableState	   m_bandwidthAvailable;
	private ConnectStateChangedState   m_connectStateChanged;
	private EngineWaitingState		   m_engineWaiting;
	private EngineWaitingCompleteState m_engineWaitingComplete;
	private FindWiFiResultState		   m_findWiFiResult;
	private ManualConFailedState	   m_manualConFailed;
	private OnlyCaptivesDialogState	   m_onlyCaptiveDialog;
	private ScanUpdatedState		   m_scanUpdated;
	private ServerStateChangedState	   m_serverStateChanged;
	private WiFiIsOnState			   m_wifiIsOn;
	private WiFiStateTimeoutState	   m_wifiStateTimeOut;

	private EventsMngr()
	{
		LOG.d("EngineEventsHandlerList Ctor started");
	}

	/** Unique instance. */
	public static EventsMngr unique()
	{
		if (s_unique == null)
		{
			s_unique = new EventsMngr();
		}
		return s_unique;
	}

	public static boolean isInitialized()
	{
		// True only between init and destroy; an instance obtained from unique alone does not
		// count as initialized.
		return (s_unique != null) && s_initCalled;
	}

	public static void destroy()
	{
		if (s_unique != null)
		{
			// The map is cleared before the reference is dropped, so code still holding the old
			// instance also sees no handlers.
			s_unique.m_evntHndlrs.clear();
			s_unique = null;
			s_initCalled = false;
		}
	}

	/**
	 * Builds a fresh set of state handlers bound to this manager; calling init a second time
	 * replaces the earlier set.
	 */
	private void createStateHandlers()
	{
		LOG.i(logClass, ".createStateHandlers started");
		m_engineWaiting = new EngineWaitingState(this);
		m_engineWaitingComplete = new EngineWaitingCompleteState(this);
		m_findWiFiResult = new FindWiFiResultState(this);
		m_manualConFailed = new ManualConFailedState(this);
		m_scanUpdated = new ScanUpdatedState(this);
		m_serverStateChanged = new ServerStateChangedState(this);
		m_wifiIsOn = new WiFiIsOnState(this);
		m_bandwidthAvailable = new BandwidthAvailableState(this);
		m_autoConFailed = new AutomaticConFailedState(this);
		m_connectStateChanged = new ConnectStateChangedState(this);
		m_wifiStateTimeOut = new WiFiStateTimeoutState(this);
		m_onlyCaptiveDialog = new OnlyCaptivesDialogState(this);
	}

	protected WeFiExtendedState getState()
	{
		return m_state;
	}

	public void setState(WeFiExtendedState newState)
	{
		m_state = newState;
	}

	/**
	 * Returns the live map, not a copy, so changes made through it change this manager's
	 * registrations.
	 */
	public EnumMap<EngineEventsHandlerType, IEngineEventsHandler> getEventHandlers()
	{
		return m_evntHndlrs;
	}

	/** Automatic connection has failed */

	public void automaticConFailed(EngineState reason)
	{
		LOG.v(logClass, ".automaticConFailed");
		m_autoConFailed.activate(reason);
	}

	public void engineWaiting()
	{
		LOG.v(logClass, ".engineWaiting");
		m_engineWaiting.activate();
	}

	public void engineWaitingComplete()
	{
		LOG.v(logClass, ".engineWaitingComplete");
		m_engineWaitingComplete.activate();
	}

	public void findWiFiResult(WeFiFindWiFiResult findResult, WeFiAPInfo[] apList)
	{
		LOG.v(logClass, ".findWiFiResult");
		m_findWiFiResult.activate(findResult, apList);
	}

	public void manualConFailed(WeFiConnectEndReason weFiconnectEndReason)
	{
		LOG.v(logClass, ".manualConFailed");
		m_manualConFailed.activate(weFiconnectEndReason);
	}

	/** Visible AP list has been updated */
	public void scanUpdated()
	{
		LOG.v(logClass, ".scanUpdated");
		// The visible list is pulled from the engine's AP list manager rather than passed in by
		// the caller.
		m_scanUpdated.activate(Engine.m_apListMan.getWeFiApInfoList());
	}

	public void serverStateChanged(ServerState serverState, AccessPointItf activeApItf)
	{
		LOG.v(logClass, ".serverStateChanged");
		// The active AP is stored before the event fires, so handlers see the new AP in the state.
		WeFiAPInfo activeAp = General.cloneAccessPointItf(activeApItf);
		m_state.setActiveAP(activeAp);
		m_serverStateChanged.activate(serverState);
	}

	/** connection state has been changed */
	public void connectStateChanged(WeFiConnectionState newConnState)
	{
		LOG.v(logClass, ".connectStateChanged");
		m_connectStateChanged.activate(newConnState);
	}

	/** Wi-Fi is ON */
	public void wiFiIsOn()
	{
		LOG.v(logClass, ".wiFiIsOn");
		m_wifiIsOn.activate();
	}

	/** The estimated bandwidth */
	public void bandwidthAvailable(long bandwidth)
	{
		LOG.v(logClass, ".bandwidthAvailable");
		m_bandwidthAvailable.activate(bandwidth);
	}

	/** Wi-Fi state (ON/OFF) has not been reported in time. */
	public void wiFiStateTimeout()
	{
		LOG.v(logClass, ".wiFiStateTimeout");
		m_wifiStateTimeOut.activate();
	}

	public void onlyCaptivesDialog()
	{
		LOG.v(logClass, ".onlyCaptivesDialog");
		m_onlyCaptiveDialog.activate();
	}

	/**
	 * Order matters here: the state handlers must exist before initState runs on the connect-state
	 * handler, and the active AP is set before the registered handlers are initialized. Handlers
	 * initialized here get null for the server state, while add passes m_serverState.
	 */
	public synchronized void init(AccessPointItf newAp)
	{
		LOG.i(logClass, ".init");
		createStateHandlers();
		m_connectStateChanged.initState();
		// The connection state returned here is discarded, so init sends no connection event.
		setActiveAp(newAp);
		for (IEngineEventsHandler hndlr : m_evntHndlrs.values())
		{
			hndlr.init(m_state, null);
		}
		s_initCalled = true;
	}

	public void setNewActiveAp(AccessPointItf newAp)
	{
		LOG.v(logClass, ".setNewActiveAp");
		// For example, a non-null AP while Wi-Fi is connected yields null, so connectStateChanged
		// receives null rather than a new state.
		WeFiConnectionState conState = setActiveAp(newAp);
		connectStateChanged(conState);
	}

	private WeFiConnectionState setActiveAp(AccessPointItf newAp)
	{
		LOG.v(logClass, ".setActiveAp");
		m_state.setActiveAP(General.cloneAccessPointItf(newAp));
		// Stays null when an AP is given and Wi-Fi is already connected.
		WeFiConnectionState retVal = null;
		if (newAp == null)
		{
			retVal = WeFiConnectionState.SEARCHING;
		}
		else if (!Engine.wifiCmds().isConnected())
		{
			retVal = WeFiConnectionState.ASSOCIATING;
		}
		return retVal;
	}

	/**
	 * Sends the current state to the SDK.
	 */
	public void reportState(EngineState engineState, AccessPointItf activeApItf)
	{
		LOG.i("EventsMngr.reportState: engineState=", engineState);
		WeFiAPInfo activeAp = General.cloneAccessPointItf(activeApItf);
		// The active AP is updated before the switch, so every event dispatched below carries it.
		m_state.setActiveAP(activeAp);
		switch (engineState)
		{
			case EngineDisconnected:
				connectStateChanged(WeFiConnectionState.SEARCHING);
				break;

			case EngineTryingToConnect:
				connectStateChanged(WeFiConnectionState.ASSOCIATING);
				break;

			case EngineAssociated:
				connectStateChanged(WeFiConnectionState.DHCP_PHASE);
				break;

			case EngineInetTest:
				connectStateChanged(WeFiConnectionState.CHECKING_INTERNET);
				break;

			case EngineConnected:
				connectStateChanged(WeFiConnectionState.INTERNET);
				break;

			case EngineWiFiOff:
				connectStateChanged(WeFiConnectionState.WIFI_OFF);
				break;

			case EngineWiFiOn:
				LOG.d("EngineWiFiOn: ConnectionState= " + m_state.getWeFiConnectionState());
				LOG.d("EngineWiFiOn: ActiveAP= " + m_state.getActiveAP());
				wiFiIsOn();
				break;

			case EngineWaitState:
				engineWaiting();
				break;

			case EngineWaitStateComp:
				engineWaitingComplete();
				break;

			case EngineAutoCon:
				// Automatic mode moves an IDLE state to SEARCHING in place; connectStateChanged is
				// then given null instead of a new state.
				m_state.setAutoMode(true);
				if (m_state.getWeFiConnectionState() == WeFiConnectionState.IDLE)
				{
					m_state.setWeFiConnectionState(WeFiConnectionState.SEARCHING);
				}
				connectStateChanged(null);
				break;

			case EngineManualCon:
				// Manual mode mirrors the automatic case and turns SEARCHING back into IDLE before
				// reporting with null.
				m_state.setAutoMode(false);
				if (m_state.getWeFiConnectionState() == WeFiConnectionState.SEARCHING)
				{
					m_state.setWeFiConnectionState(WeFiConnectionState.IDLE);
				}
				connectStateChanged(null);
				break;

			case EngineScanUpdated:
				scanUpdated();
				break;

			case EngineWiFiStateTimeOut:
				wiFiStateTimeout();
				break;

			// Engine states without a case produce no event, but the active AP has already been
			// updated.
			default:
				break;
		}
	}

	public int size()
	{
		return m_evntHndlrs.size();
	}

	public String keysList()
	{
		// Builds a space-separated list of type names with a trailing space, or an empty string
		// when no handler is registered; it is used only in log lines.
		String res = "";
		for (EngineEventsHandlerType type : m_evntHndlrs.keySet())
		{
			res += (type.toString() + " ");
		}
		return res;
	}

	public synchronized void add(IEngineEventsHandler hndlr)
	{
		LOG.d(getClass().getName(), ".add");
		m_evntHndlrs.put(hndlr.getType(), hndlr);
		// Before init, a new handler waits for init's loop; after init, it is initialized at once
		// with the current state and the last server state that was not SRV_FAILED.
		if (isInitialized())
		{
			hndlr.init(m_state, m_serverState);
		}
		LOG.i("added ", hndlr.getType(), ", keys=", keysList());
	}

	public void remove(IEngineEventsHandler hndlr)
	{
		LOG.d(getClass().getName(), ".remove: keys=", keysList());
		if (hndlr == null)
		{
			LOG.e("EngineEventsHandlerList.remove: got null hndlr! ignoring remove...");
		}
		else
		{
			// Removal goes by type, so whichever handler currently holds that type is removed,
			// even if it is a different instance from hndlr.
			IEngineEventsHandler removed = m_evntHndlrs.remove(hndlr.getType());
			if ((removed != null))
			{
				LOG.i("IEngineEventsHandler ", removed.getType(), " removed successfully", ", keys=", keysList());
			}
			else
			{
				LOG.w("Could not remove IEngineEventsHandler ", hndlr.getType(), ", keys=", keysList());
			}
		}
	}

	public EngineEventsHandlerType getType()
	{
		return EngineEventsHandlerType.LIST;
	}
}
