/*
 * Main landing screen: shows the current Wi-Fi connection state, the active access point, nearby
 * spot counts, an animated "movie", the user-mapping panels and an optional server-status letter.
 * Engine callbacks (connectStateChanged, scanUpdated, wiFiIsOn, serverStateChanged) hand each new
 * WeFiExtendedState to setAndDrawState, and drawState then refreshes every widget group in a fixed
 * order. setControls must run first, because it binds every view field and fills the status-text
 * and movie lookup tables that the update methods read. Two timers work alongside the UI thread: a
 * one-shot timer starts the movie's frame animation, and a repeating timer blinks the Wi-Fi toggle
 * while Wi-Fi is off. The find-Wi-Fi flow runs from the button, through the progress dialog and a
 * location search, to m_locationHandler, which opens FindWifiActivity.
 */
package com.bratenor.wefi1;

import analytics.AnalyticsManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratenor.cross.factories.time.WeFiUtilTimer;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiAPLocation;
import com.bratenor.sdk.common.WeFiAddress;
import com.bratenor.sdk.common.WeFiApCategories;
import com.bratenor.sdk.common.WeFiConnectionState;
import com.bratenor.sdk.common.WeFiExtendedApInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiMapType;
import com.bratenor.sdk.common.WeFiSignalStrength;
import com.bratenor.sdk.util.TextUtil;
import com.bratenor.types.Bssid;

import java.util.EnumMap;
import java.util.HashMap;

import location.FindWiFiMan;
import location.LocationCoordinates;
import location.LocationHandler;
import location.LocationRunnable;

import logic.Engine;
import logic.EnginePrefs;
import logic.EngineService;
import logic.LoggerWrapper;
import logic.ServerState;

import sdk.Client2Engine;

import util.LogSection;
import util.WeFiRunnable;
import util.WeFiTimerTask;

public class WeFiApp extends WeFiActivity
{
	/**
	 * Request code that the mapping layouts' activity starter passes to startActivityForResult.
	 */
	private static final int USER_MAPPING_REQUEST = 55112233;
	public static final String MAPPING_ACTION = "mappingAction";
	public static final String MAPPING_CATEGORY = "mappingCategory";
	/**
	 * Codes returned by determineMappingStatus and switched on in displayBottomFrame; the log text
	 * in displayBottomFrame relies on this 0 to 3 numbering.
	 */
	public static final int MAPPING_IDLE = 0;
	public static final int MAPPING_WAIT = 1;
	public static final int MAPPING_NEW = 2;
	public static final int MAPPING_EDIT = 3;
	private static final String BROWSER_BUTTON_URL = "http://www.google.com";
    /**
     * Milliseconds between blink frames of the Wi-Fi-off toggle button.
     */
    private static final long WIFI_OFF_BUTTON_INTERVAL = 250;
	/**
	 * Holds the builder only while the help dialog is open; the Close button sets it back to null.
	 */
	AlertDialog.Builder m_alertBuilder = null;
	private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
	/**
	 * Resource id of the movie now shown, or 0 after stopAnimation; setMovie compares against it
	 * so it never reloads the same animation.
	 */
	private int m_currMovRes;
	private ImageView m_ImageViewMovie;
	/**
	 * One-shot timer that starts the frame animation; startMovieTimer replaces it each time, and
	 * onPause nulls it once the activity is finishing.
	 */
	private WeFiUtilTimer m_timerAnim = WeFiUtilTimer.create("MovieAnim");
    /**
     * Non-null exactly while the Wi-Fi-off blink is running; the blink Runnable and
     * updateWiFiOffImage both check it before they draw.
     */
    private WeFiUtilTimer m_timerWiFiOff = null;
    /**
     * Blink frame counter; WiFiOffTask increments it on the timer thread and updateWiFiOffImage
     * reads and wraps it on the UI thread.
     */
    private int m_wifiOffFrame;
	private TextView m_textViewStatus;
	private TextView m_textServerStatus;
	private TextView m_textViewAP;
	private ImageButton m_buttonToggle;
	private ImageButton  m_buttonAction;
	private ImageButton  m_buttonFindWiFi;
	private ImageButton m_buttonTechie;
	private ImageButton m_buttonHelp;
	private ImageButton m_ButtonSpotHelp;
	private ImageView  m_imageViewAutoCon;
	private ImageView  m_imageViewSignal;
	private ImageView  m_imageViewOpen;
	private ImageView  m_imageViewCap;
    private SpotImageView m_imageViewSpotIcon;
	private ImageView  m_imageViewVer;
	private ImageView  m_imageViewLock;
	private TextView m_textViewVerNum;
	private TextView m_textViewScanRes;
	private TextView m_textViewOpenNum;
	private TextView m_textViewCapNum;
	private TextView m_textViewLockNum;
	private View m_layoutView;
	private MappingEditLayout m_mappingEditLayout;
	private MappingNewLayout m_mappingNewLayout;
	/**
	 * The three looks of the auto-connect indicator: off, on, and on but greyed because Wi-Fi is
	 * off.
	 */
	private enum AutoConButton { OFF, ON_GREEN, ON_GREY }
	/**
	 * Set in onCreate and cleared in onPause once the activity is finishing, so other code can
	 * reach the live screen.
	 */
	public static WeFiApp weFiApp = null; // Use for external calls to gui
	/**
	 * Failure counts for each server stage, raised by formatServerStatusFailedIndication; they
	 * build up for the life of this activity instance.
	 */
	private int m_serverRegisteringFailedCounter;
	private int m_serverConnectingFailedCounter;
	private int m_serverTopologyFailedCounter;
	private int m_serverBehaviorFailedCounter;
	
	/**
	 * Each movie wraps the animation drawable that setMovie puts on the movie view.
	 */
	public enum MovieType 
	{ 
		WALKING(R.drawable.movie_walk), 
		SLEEPING(R.drawable.movie_sleep), 
		CONNECT_WAIT(R.drawable.movie_connect_wait),
		HAPPY_CONNECTED(R.drawable.movie_idle); 

		private int resourceId;
	    MovieType(int rsc) {
	    	this.resourceId = rsc;
	    }
	};
	
	/**
	 * String ids for eight connection states, filled in setControls and read by
	 * updateConnStateText.
	 */
	private EnumMap<WeFiConnectionState, Integer> m_statusTextMap = new EnumMap<WeFiConnectionState, Integer>(WeFiConnectionState.class);
	/**
	 * Movie for each connection state with auto mode on or off, keyed by getMovieString; for
	 * example SEARCHING with auto on maps to WALKING.
	 */
	private HashMap<String, MovieType> m_movieMap = new HashMap<String, MovieType>();
	
	/**
	 * Receives the location-search result message and decides what FindWifiActivity shows. A found
	 * location gives a coordinate-based URL suffix, while a timeout or a manual request gives the
	 * manual suffix. Any other code, such as LOCATION_CANCELED sent by cancelLocationSearch, opens
	 * nothing.
	 */
	private final LocationHandler m_locationHandler = new LocationHandler() {

		@Override
		public void handleMessage(Message msg) {
			LOG.d(DynamicClassName, ".m_locationHandler.handleMessage");
			boolean displayFindWifiResults = true;

			Bundle bundle = msg.getData();
			String urlSuffix = null;
			switch (getLocationResult(bundle)) {
		        case LocationRunnable.LOCATION_FOUND:
		            LocationCoordinates loc = extractLocationData(bundle);
					LOG.d("findwifi - Location detected - ", loc);
		            urlSuffix = FindWiFiMan.prepFindWifiLocationUrl(loc);
		            break;
		        case LocationRunnable.LOCATION_TIMEOUT:
		        case LocationRunnable.LOCATION_MANUAL:
		        	urlSuffix = FindWiFiMan.prepFindWifiManualUrl();
		            break;
		        default :
					displayFindWifiResults = false; // cancel the display of findwifi results
		    }
			
			if (displayFindWifiResults) {
				Intent findwifiIntent = new Intent(WeFiApp.this, FindWifiActivity.class);
				
				findwifiIntent.putExtra("urlSuffix", urlSuffix);
		        startActivity(findwifiIntent);
			}
			// Removing the dialog in every case means the next showDialog builds it again, and its
			// onPrepareDialog starts a fresh search.
			removeDialog(DlgIds.DLG_FINDWIFI.getId());
		}
	};
	
	/**
	 * Inflates the landing layout and then binds its views; any exception goes to the crash
	 * reporter and is not rethrown.
	 */
	protected void setGuiControls()
	{
	    try {
			LOG.d(DynamicClassName, ".postCreate");
	        setContentView(R.layout.landpage);
	        setControls();
	        m_ImageViewMovie.forceLayout();
	    } catch (Exception e) {
	        Client2Engine.crashReport(e);
	    }
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void drawState() 
	{
		try{
				LOG.d(DynamicClassName, ".drawState: state=", getState());
				updateWiFiButton();
				updateConnStateText();
				updateApInfoControls();
				updateBottomControl();
				updateAutoConButton();
				updateServerStatus();
				updateApNums();
				openCaptiveWebPageIfNeeded();
		} catch( Exception e )
		{
	    	Client2Engine.crashReport(e);
	    }
	}
	
	@Override
	public void connectStateChanged(WeFiExtendedState wefiState) {
		LOG.d(DynamicClassName, ".connectStateChanged");
        setAndDrawState(wefiState);
        dismissPopup();	
    }

	@Override
	public void scanUpdated(WeFiExtendedState wefiState) {
		LOG.d(DynamicClassName, ".scanUpdated");
        setAndDrawState(wefiState);
    }

	/**
	 * Sets the first Wi-Fi-off frame and starts the blink, which does nothing if it is already
	 * running. In any other state it shows the "on" image and stops the blink, which also resets
	 * the frame counter.
	 */
	private void updateWiFiButton()
	{
		if(getConnectionState() == WeFiConnectionState.WIFI_OFF)
		{
			m_buttonToggle.setBackgroundResource(R.drawable.wifioff1);
			startWiFiOffAnim();
		}
		else
		{
			m_buttonToggle.setBackgroundResource(R.drawable.wifion);
			stopWiFiOffAnim();
		}
	}
	
	/**
	 * Chooses the bottom area. Without a state the movie stops. With Internet the mapping logic in
	 * displayBottomFrame decides. Otherwise both mapping panels hide and a movie is picked from
	 * m_movieMap; for example ASSOCIATING with auto mode off gives SLEEPING. A state with no
	 * entry, such as WIFI_OFF, stops the movie.
	 */
	private void updateBottomControl() 
	{
		LOG.v(DynamicClassName, ".updateBottomControl");
		if(getState() == null)
		{
			stopAnimation();
		}
		else if( getConnectionState() == WeFiConnectionState.INTERNET )
		{
			displayBottomFrame();
		}
		else
		{
			m_mappingNewLayout.setVisibility(View.INVISIBLE);
			m_mappingEditLayout.setVisibility(View.INVISIBLE);
			String key = getMovieString(getConnectionState(), getState().getAutoMode());
			
			MovieType type = m_movieMap.get(key);
			if(type != null)
				setMovie(type);			
			else
				stopAnimation();
		}
	}

	/**
	 * Leaves the indicator as it is when no state is available yet; auto mode off outranks Wi-Fi
	 * being off.
	 */
	private void updateAutoConButton() 
	{
		if(getState() != null)
		{
			if(!getState().getAutoMode())
			{
				setAutoConButton(AutoConButton.OFF);
			}
			else if( getConnectionState() == WeFiConnectionState.WIFI_OFF)
			{
				setAutoConButton(AutoConButton.ON_GREY);
			}
			else
			{
				setAutoConButton(AutoConButton.ON_GREEN);
			}
		}
	}
	
	/**
	 * All four counts show 0 when there is no state or Wi-Fi is off; otherwise each one comes from
	 * the engine.
	 */
	private void updateApNums() 
	{
		int verNum = 0;
		int openNum = 0;
		int capNum = 0;
		int lockNum = 0;
		if( getState() != null 
		&& getConnectionState() != WeFiConnectionState.WIFI_OFF )
		{
			verNum = Client2Engine.totalAPWithInet();
			openNum = Client2Engine.totalOpenAP();
			capNum = Client2Engine.totalCpAp();
			lockNum = Client2Engine.totalLockedAP();
		}
		
		m_textViewVerNum.setText(String.valueOf(verNum));
		m_textViewOpenNum.setText(String.valueOf(openNum));
		m_textViewCapNum.setText(String.valueOf(capNum));
		m_textViewLockNum.setText(String.valueOf(lockNum));
	}

	/**
	 * The status indicates the process the BDA is going through with
	 * trying to connect to an AP, getting an IP or testing for Internet connectivity
	 */
	private void updateConnStateText() 
	{
		// An UNKNOWN state only logs a warning and leaves the previous text on screen.
		if (getState() != null )
		{
			final WeFiConnectionState connState = getConnectionState();
			
			// Check if we are connected to a captive portal
			boolean isCp = false;
			// Only an active AP whose extended info reports a captive portal counts; a missing AP
			// or missing info leaves isCp false.
			if ((getActiveAp() != null) && (getActiveAp().getWeFiExtendedApInfo() != null))
			{
				isCp = getActiveAp().getWeFiExtendedApInfo().getIsCaptivePortal();

			}
			
			if (connState != null)
			{
				if (connState == WeFiConnectionState.UNKNOWN)
				{
					LOG.w("Got UNKNOWN WeFiConnectionState");
				}
				// If we are connected to a CaptivePortal WiFi, then present "Connected to Internet"
				else if (connState ==  WeFiConnectionState.NO_INTERNET && isCp)
				{
					// A captive-portal AP reported as NO_INTERNET is shown with the INTERNET text
					// ("connectedTo").
					int textId = m_statusTextMap.get(WeFiConnectionState.INTERNET);
					LOG.v(DynamicClassName, ".updateConnStateText with: " + WeFiConnectionState.INTERNET);
					m_textViewStatus.setText(textId);
				}
				else
				{
					// The id is unboxed to int, so connState needs an entry in m_statusTextMap.
					int textId = m_statusTextMap.get(connState);
					LOG.v(DynamicClassName, ".updateConnStateText with: " + connState);
					m_textViewStatus.setText(textId);
				}
			}
		}
		else // State not available yet
		{
			m_textViewStatus.setText(R.string.Initializing);
		}
	}
	
	private void updateApInfoControls()
	{
		LOG.v(DynamicClassName, ".updateApInfoControls");
		updateSsidText();
		updateSignalIcon();
		updateSpotIcon();
	}
	
	private void updateSsidText()
	{		
		if (getState() != null)
		{
			if (getActiveAp() != null)
			{
				final String text = getActiveAp().getSSID();
				// Crops the SSID against the view's current width and text size before it is
				// shown.
				final String cropText = TextUtil.cropText(text, m_textViewAP.getWidth(), m_textViewAP.getTextSize());
				LOG.v(DynamicClassName, "updatingSsidText with: ", cropText);			
				m_textViewAP.setText(cropText);
			}
			else
			{
				LOG.v(DynamicClassName, "updatingSsidText with empty string");
				m_textViewAP.setText("");
			}
			
		}
		else // State not available yet
		{
			LOG.v(DynamicClassName, "updatingSsidText with 'Please Wait'");
			m_textViewAP.setText(R.string.PleaseWait);
		}
	}
	
	/**
	 * Hides the icon when there is no active AP; a null signal strength only logs and leaves the
	 * icon as it was.
	 */
	private void updateSignalIcon()
	{
	    if (getActiveAp() == null)
		{
			m_imageViewSignal.setVisibility(View.INVISIBLE);
	    }
		else if(getActiveAp().getSignalStrength() != null)
		{
			m_imageViewSignal.setVisibility(View.VISIBLE);
			m_imageViewSignal.setImageResource(getSignalImgId(getActiveAp().getSignalStrength()));
		}
		else
		{
			LOG.w("Signal strength is null in updateSignalIcon");
		}
	}

    /**
     * Called from setControls before any state exists, and in that case it leaves the icon
     * untouched.
     */
    private void updateSpotIcon()
    {
        LOG.v(DynamicClassName, ".updateSpotIcon");
        if(getState() != null) {
            if (getActiveAp() != null) {
                // This starting value is overwritten in every branch below. Verified takes
                // priority over captive portal, and anything else counts as open.
                int section = SpotsListView.VERIFIED_SECTION;
                if (getActiveAp().getVerified()) {
                    section = SpotsListView.VERIFIED_SECTION;
                } else if (getActiveAp().getWeFiExtendedApInfo() != null
                        && getActiveAp().getWeFiExtendedApInfo().getIsCaptivePortal()) {
                    section = SpotsListView.CAPTIVE_SECTION;
                } else {
                    section = SpotsListView.OPEN_SECTION;
                }

                m_imageViewSpotIcon.setNewSpotImage(section, getActiveAp());
                m_imageViewSpotIcon.setVisibility(View.VISIBLE);
                m_imageViewSpotIcon.invalidate();
            } else {
                m_imageViewSpotIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

	/**
	 * With Internet, the movie or the mapping panels take the bottom area depending on
	 * determineMappingStatus. The NEW and EDIT panels change only when they are not already
	 * visible. That keeps the analytics event to one per showing and keeps the edit fields from
	 * being reloaded while the user works in them.
	 */
	private void displayBottomFrame()
	{
		LOG.v(DynamicClassName, ".displayBottomFrame");
		final int componentShown = determineMappingStatus();
		LOG.v("Chosen Mapping component is " + componentShown + ": 0-IDLE, 1-WAIT, 2-NEW, 3-EDIT");
		
	    // Track analytics events
		final AnalyticsManager analytics = AnalyticsManager.getInstance();
	
		switch(componentShown)
		{
			case MAPPING_IDLE: 
				m_mappingNewLayout.setVisibility(View.INVISIBLE);
				m_mappingEditLayout.setVisibility(View.INVISIBLE);
				setMovie(MovieType.HAPPY_CONNECTED);
				break;
			case MAPPING_WAIT:
				m_mappingNewLayout.setVisibility(View.INVISIBLE);
				m_mappingEditLayout.setVisibility(View.INVISIBLE);
				setMovie(MovieType.CONNECT_WAIT);			
				break;
			case MAPPING_NEW: 
				if(m_mappingNewLayout.getVisibility() != View.VISIBLE)
				{
					m_mappingNewLayout.setVisibility(View.VISIBLE);
					m_mappingEditLayout.setVisibility(View.INVISIBLE);
					analytics.trackMappingEvent("Mapping_New_CategoriesDisplayed");
					stopAnimation();	
				}
				else
				{
					LOG.i("got MAPPING_NEW but view already visible, ignoring");
				}
				break;
			case MAPPING_EDIT: 
				if(m_mappingEditLayout.getVisibility() != View.VISIBLE)
				{	
					// determineMappingStatus returns MAPPING_EDIT only when an active AP was
					// present, so it is read here without a null check. Without extended info the
					// edit panel gets a null name and address and the DEFAULT category.
					final WeFiExtendedApInfo exInf = getActiveAp().getWeFiExtendedApInfo();			
					String publicName = null;
					WeFiApCategories category = WeFiApCategories.DEFAULT;
					WeFiAddress address = null;
					if(exInf != null)
					{
						publicName = exInf.getPlaceName();
						category = exInf.getCategory();
						address = exInf.getLocation().getAddressDetails();
					}
					m_mappingEditLayout.setMappingEditData(publicName, category, address);
					m_mappingNewLayout.setVisibility(View.INVISIBLE);
					m_mappingEditLayout.setVisibility(View.VISIBLE);
					analytics.trackMappingEvent("Mapping_Edit_InfoDisplayed");
					stopAnimation();					
				}
				else
				{
					LOG.i("got MAPPING_EDIT but view already visible, ignoring");
				}
				break;
			default: 
				LOG.w("Unknown component code received");
				stopAnimation();
				break;
		}
	}
	
	/**
	 * Clearing m_currMovRes lets a later setMovie of the same type show it again. The background
	 * is cast to AnimationDrawable, so the movie view must hold one or no background at all.
	 */
	private void stopAnimation()
	{
		m_currMovRes = 0;
 		m_ImageViewMovie.setVisibility(View.INVISIBLE);
 		AnimationDrawable frameAnimation = (AnimationDrawable)m_ImageViewMovie.getBackground();
 		if(frameAnimation != null)
 			frameAnimation.stop();	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Published before super.onCreate, so the static reference exists even if setup later
		// throws.
		weFiApp = this; 
        try {
			super.onCreate(savedInstanceState);
            LOG.i("Start on startup =" + EnginePrefs.getInstance().getWeFiOnStartup());

			setGuiControls();
		
		} catch( Exception e )
		{
	    	Client2Engine.crashReport(e);
	    }
	}
	
	@Override
	public void onResume()
	{
		LOG.d(DynamicClassName, ".onResume");
		
        try  {
			// onPause always stops the blink, so it is restarted here if Wi-Fi is still off.
			if (getState() != null && getState().getWeFiConnectionState() == WeFiConnectionState.WIFI_OFF)
			{
				startWiFiOffAnim();
			}
        }
        catch (Exception e) {
        	Client2Engine.crashReport(e);
        }
		super.onResume();
    }

	@Override
	public void onPause() {
		LOG.d(DynamicClassName, ".onPause");
		try {
			// The movie timer is dropped only when the activity is finishing; a plain pause keeps
			// it.
			if (isFinishing() && (null != m_timerAnim))
			{
                m_timerAnim.cancel();
				m_timerAnim = null;
			
			}
            // Stop the WiFiOff timer
            stopWiFiOffAnim();

			// Only a finishing activity resets the engine's once-per-activity connect alert and
			// clears the static reference.
			if (isFinishing())
			{
				// Reset show only once on disconnect on a new activity
				EngineService.resetConnectAlert();
				weFiApp = null;
			}
		} catch (Exception e) {
			Client2Engine.crashReport(e);
		}

		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells the engine the screen is gone, after the framework teardown.
		Client2Engine.setGuiRunning(false);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dlg) {
		LOG.d(DynamicClassName, ".onPrepareDialog");
	
		if (id == DlgIds.DLG_FINDWIFI.getId()) {
			dlg.setTitle(R.string.dialogPleaseWait);
			Client2Engine.findWiFiByLocation(m_locationHandler);
		}
	}

	/**
	 * Stops the engine search, then posts a result message carrying the given reason so the
	 * handler follows its usual path. MANUAL opens the manual search page, and CANCELED falls to
	 * the handler's default, which only removes the dialog.
	 */
	private void cancelLocationSearch(int locationCancelReason)
	{
		LOG.d(DynamicClassName, ".cancelLocationSearch");
		Client2Engine.cancelFindWiFi();
		
		// send error to handler
		Message msg = m_locationHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt(LocationRunnable.FIND_WIFI_RESULT_KEY, locationCancelReason);
		msg.setData(b);
		m_locationHandler.sendMessage(msg);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		LOG.d(DynamicClassName, ".onCreateDialog");

		final DlgIds dlgId = DlgIds.fromId(id);
		Dialog dialog = null;
		
		switch (dlgId) {
		
			case DLG_FINDWIFI:
			{
				final ProgressDialog locationDlg = new ProgressDialog(this);
				locationDlg.setMessage(getString(R.string.findWiFiTitle));
			
				// The neutral button skips location detection and continues with a manual search.
				locationDlg.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.dialogEnterManually),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cancelLocationSearch(LocationRunnable.LOCATION_MANUAL);
					}
				});

				// The negative button ends the search without showing results.
				locationDlg.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.dialogCancel),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cancelLocationSearch(LocationRunnable.LOCATION_CANCELED);								
					}
				});

				dialog = locationDlg;
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	/**
	 * Shows the legend that explains the spot-count icons; every count label and icon opens it.
	 */
	private void showLegendDlg()
	{
		LOG.v(DynamicClassName, ".showLegendDlg");
		try {
			final LegendDlg legendDlg = new LegendDlg(this);
			legendDlg.show();
		}

		catch (Exception e) {
			Client2Engine.crashReport(e);
		}
	}
	
	private void setAutoConButton(AutoConButton status)
	{
		LOG.d(DynamicClassName, ".setAutoConButton");
		switch(status)
		{
			case OFF:
				m_imageViewAutoCon.setBackgroundResource(R.drawable.autoconnectoff);
				break;
			case ON_GREEN:
				m_imageViewAutoCon.setBackgroundResource(R.drawable.autoconnecton);
				break;
			case ON_GREY:
				m_imageViewAutoCon.setBackgroundResource(R.drawable.autoconnecton_grey);
				break;
		}
	}
	
	@Override
	protected void turnWiFiOn()
    {
		super.turnWiFiOn();
		if(getState().getAutoMode())
		{
			setAutoConButton(AutoConButton.ON_GREEN);
		}
	}
	
	@Override
	protected void turnWiFiOff()
    {
		super.turnWiFiOff();
		if(getState().getAutoMode())
		{
			setAutoConButton(AutoConButton.ON_GREY);
		}	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LOG.d(DynamicClassName, ".onOptionsItemSelected");
	
		boolean result = false;
	    result = processMenuSelection(item, this);
		
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Returns null when there is no active AP, no extended info or no location. It reads
	 * getState() directly, so a state must already exist.
	 */
	private WeFiMapType getConnectedApMapType() {
		LOG.v(DynamicClassName, ".getConnectedApMapType");
		WeFiMapType mapType = null;
		
		WeFiAPInfo apInfo= getState().getActiveAP();
		
		if (apInfo != null && apInfo.getWeFiExtendedApInfo() != null)	{
			WeFiAPLocation loc = apInfo.getWeFiExtendedApInfo().getLocation();
			if (loc != null) {
				mapType = loc.GetMapType();
			}
		}
		return mapType;
	}
	
	/**
	 * Collapses signal levels into three images: GOOD gives medium; STRONG and VERY_GOOD give
	 * strong; anything else, including NO_SIGNAL, gives low.
	 */
	static int getSignalImgId(WeFiSignalStrength apStrength) 
	{
		// Get image based on signal strength
		int imgId = 0;
		switch(apStrength)
		{
		case GOOD:
			imgId = R.drawable.signalmedium;
			break;
		case STRONG:
		case VERY_GOOD:
			imgId = R.drawable.signalstrong;
			break;
		case NO_SIGNAL:
		case VERY_LOW:
		case LOW:
		default:
			imgId = R.drawable.signallow;
		}
		return imgId;
	}

	/**
	 * The first tick fires with no delay, then one follows every WIFI_OFF_BUTTON_INTERVAL ms. A
	 * running timer is left alone so repeated redraws do not stack timers.
	 */
	private void startWiFiOffAnim()
	{

        LOG.d(DynamicClassName, ".startWiFiOffAnim");

		if (m_timerWiFiOff == null)
		{
			m_timerWiFiOff = WeFiUtilTimer.create("WiFiOffAnim");
			m_timerWiFiOff.scheduleAtFixedRate(new WiFiOffTask(), 0, WIFI_OFF_BUTTON_INTERVAL);
		}
	}
	
	/**
	 * Resetting the frame first means the next start begins from the first frame.
	 */
	private void stopWiFiOffAnim()
	{
        LOG.v(DynamicClassName, ".stopWiFiOffAnim");

		m_wifiOffFrame = 0;
		if (m_timerWiFiOff != null)
		{
			m_timerWiFiOff.cancel();
			m_timerWiFiOff = null;
		}
	}
	
	/**
	 * The lock is shared with PlayMovieTask, which reads the background on the timer thread.
	 * Setting resource 0 first drops the old drawable before the new one loads. The view is made
	 * visible again because stopAnimation hides it. Throwables are only logged.
	 */
	private void setMovie(MovieType movieType) {

		synchronized (m_bkgrndSyncObj)
		{
			try{
	    		// Replace the splash screen with a real background, show it and start the animation
				if(m_currMovRes != movieType.resourceId) // Don't replace background with itself
				{
	    			m_currMovRes = movieType.resourceId;
	
					m_ImageViewMovie.setBackgroundResource(0);
					m_ImageViewMovie.setBackgroundResource(movieType.resourceId);
					m_ImageViewMovie.setVisibility(View.VISIBLE);
					startMovieTimer();
	    		}
	
	    	} 
	    	catch (Throwable e)
	    	{
	    		LOG.e(this.getClass().getName(), ".setBkgrndRes: ", e.toString());
	    	}
		}
    }

	/**
	 * Cancels any pending start, then schedules a single start 100 ms later on a new timer; a
	 * cancelled timer cannot schedule again, so a new one is needed.
	 */
	private void startMovieTimer()
	{
		LOG.v(DynamicClassName, ".startMovieTimer");
		int delayTime = 100;
		m_timerAnim.cancel();
		m_timerAnim = WeFiUtilTimer.create("MovieAnim");
		m_timerAnim.schedule(new PlayMovieTask(), delayTime);
	}
	
	/**
	 * Takes the background under the lock and starts it outside; a background that is not an
	 * AnimationDrawable, or is missing, ends in the logged exception.
	 */
	class PlayMovieTask extends WeFiTimerTask 
	{
		@Override
		public void onRun() 
		{
			LOG.v(DynamicClassName, ".PlayMovieTask.onRun");
			try 
			{
                AnimationDrawable frameAnimation;
                synchronized (m_bkgrndSyncObj)
				{
					frameAnimation = (AnimationDrawable)m_ImageViewMovie.getBackground();
				}
				frameAnimation.start();
			} 
			catch (Exception e) 
			{
				LOG.e("PlayMovieTask.run - Exception thrown: " + e.getMessage());
			}	    	
		}	
	}

	/**
	 * Timer task for running the WIFI_OFF blinking menu button
	 */
	class WiFiOffTask extends WeFiTimerTask
	{
		@Override
		public void onRun()
		{
            m_wifiOffFrame++;

			m_handler.post(m_updateWiFiOffImage);
        }
	}
	
    /**
     * Checks the timer again on the UI thread, because a post can arrive after stopWiFiOffAnim has
     * run.
     */
    private final Runnable m_updateWiFiOffImage = new WeFiRunnable("m_updateWiFiOffImage", false) {
        @Override
        public void onRun() {
            if (m_timerWiFiOff != null)
            {
                updateWiFiOffImage();
            }
        }
    };

	/**
	 * Frames 0 to 5 map to the six wifioff images. Each tick increments before it posts, so the
	 * usual cycle is 1, 2, 3, 4, 5 (wifioff2 to wifioff6), and reaching 5 wraps the counter to 0;
	 * at 250 ms per tick the cycle lasts 1.25 s. If several ticks pile up and the counter passes
	 * 5, currRes stays 0, nothing is drawn and the counter wraps.
	 */
	public void updateWiFiOffImage()
	{
		try 
		{
			// Sanity, only do this if we are in wifi off state and 
			// the timer has been created and started
            if (m_timerWiFiOff != null)
            {
                int currRes = 0;
                switch (m_wifiOffFrame)
                {
                    case 0:
                        currRes = R.drawable.wifioff1;
                        break;
                    case 1:
                        currRes = R.drawable.wifioff2;
                        break;
                    case 2:
                        currRes = R.drawable.wifioff3;
                        break;
                    case 3:
                        currRes = R.drawable.wifioff4;
                        break;
                    case 4:
                        currRes = R.drawable.wifioff5;
                        break;
                    case 5:
                        currRes = R.drawable.wifioff6;
                        break;
                }

                if (m_wifiOffFrame >= 5)
                {
                    m_wifiOffFrame = 0;
                }

                // Display menu button image
                if (0 != currRes)
                {
                    // Clear the background before setting the new frame
                    m_buttonToggle.setBackgroundResource(0);
                    m_buttonToggle.setBackgroundResource(currRes);
                }
            }
		}
		catch (Exception e) 
		{
			LOG.e("PlayMovieTask.updateWiFiOffImage - Exception thrown: " + e.getMessage());
		}
	}
	
	/**
	 * With the preference on, the label is blanked and later filled by serverStateChanged; with it
	 * off, the label is hidden.
	 */
	public void updateServerStatus()
	{
		LOG.v(DynamicClassName, ".updateWiFiOffImage");
		if (EnginePrefs.getInstance().getShowSrvrStatusOnGui())
		{
			m_textServerStatus.setText("");
		}
		else 
		{
			m_textServerStatus.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void wiFiIsOn(WeFiExtendedState wefiState) {
		LOG.d(DynamicClassName, ".wiFiIsOn");
		
		setAndDrawState(wefiState);
        dismissPopup();
	}

	/**
	 * Builds a Bssid from the AP's full raw byte array and asks the engine whether it is blocked;
	 * a null AP counts as not blocked.
	 */
	private boolean wasApBlocked(WeFiAPInfo connectedAp)
	{
		boolean isBlocked = false;
		if (connectedAp != null)
		{
			byte[] macAddressBytes = connectedAp.getBSSID();
			Bssid bssid = new Bssid(macAddressBytes, macAddressBytes.length);
			final boolean isApBlocked = Client2Engine.ugmIsBlocked(bssid); 
			if (isApBlocked)
			{
				isBlocked = true;
			}
		}
		return isBlocked;
	}

	/**
	 * Checks in priority order. No AP or a blocked AP gives IDLE. A server state that is null,
	 * registering, connecting or under-state gives WAIT. Otherwise the map type decides: LBS
	 * classification or a user-specified address gives EDIT, and any other type, including null,
	 * gives NEW. For example, SRV_SUCCESS with MPT_LBS_CLASSIFICATION gives EDIT.
	 */
	private int determineMappingStatus()
	{
		int retVal = MAPPING_NEW;
		final ServerState serverState = getSrvrState();
		//If state is under state or connecting or registering, show wait indication
		if(getActiveAp() == null || wasApBlocked(getActiveAp()))
		{
			retVal = MAPPING_IDLE;
		}
		else if(serverState == null || serverState == ServerState.SRV_REGISTERING
				|| serverState == ServerState.SRV_CONNECTING || serverState == ServerState.SRV_UNDER_STATE)
		{
			retVal = MAPPING_WAIT;
		}
		else
		{
			final WeFiMapType mappingType = getConnectedApMapType();
			//If server json failed that is LBS Classification 
			//OR comes from map type Local City. Display edit screen for that AP.
			LOG.d("Mapping Type = ", mappingType);
			if(mappingType == WeFiMapType.MPT_LBS_CLASSIFICATION || mappingType == WeFiMapType.MPT_USE_RSPECIFIED_ADDRESS)
			{
				retVal = MAPPING_EDIT;
			}
		}
		LOG.d("determineMappingStatus: returning " + retVal);
		return retVal;
	}
	
	@Override
    public void serverStateChanged(ServerState serverState, WeFiExtendedState wefiState) 
    {		
		if (serverState != null)
		{	
			LOG.d("New server status is ", serverState.toString());
			
			setSrvrState(serverState);
			setAndDrawState(wefiState);
			
			// Format server string for status
			String newStatusString = "";
			switch (serverState) 
			{
				case SRV_REGISTERING:
					newStatusString = "R";
					break;
				case SRV_CONNECTING:
					newStatusString = "C";
					break;
				case SRV_CONNECT_SUCCESS:
					newStatusString = "N";
					// Entering connect-success may post the mapping notification icon.
					serverStatusConnectSucceed();
					break;
				case SRV_SENDING_TOPOLOGY:
					newStatusString = "T";
					break;
				case SRV_SENDING_BEHAVIOR:
					newStatusString = "B";
					break;
				case SRV_SUCCESS:
					newStatusString = "S";
					m_textServerStatus.setTextColor(Color.GREEN);
					break;
				case SRV_FAILED:
					newStatusString = formatServerStatusFailedIndication();
					m_textServerStatus.setTextColor(Color.RED);
					break;
				case SRV_UNDER_STATE:
				default:
					// Send no indication to GUI for default
					break;
			}

			final boolean showStatus = EnginePrefs.getInstance().getShowSrvrStatusOnGui();
			if (showStatus)
			{	// Cause change of text or text color based on server status
				m_textServerStatus.setTextColor(Color.BLACK);
				m_textServerStatus.setText(newStatusString);
			}
		}
    }

	/**
	 * Builds the stage letter, " F " and that stage's raised failure count; for example the third
	 * connecting failure gives "C F 3". A null state gives "None" with no suffix, and states
	 * without a counter add " F 0".
	 */
	private String formatServerStatusFailedIndication()
	{
		LOG.v(DynamicClassName, ".formatServerStatusFailedIndication");

		//Changing counter of failure for each status
		int failedNum = 0;
		String newStatusString=null;

		if (getSrvrState() == null)
		{
			newStatusString = "None";
		}
		else
		{
			switch (getSrvrState())
			{
				case SRV_REGISTERING:
							newStatusString = "R";
							failedNum = ++m_serverRegisteringFailedCounter;
							break;
				case SRV_CONNECTING:
							newStatusString = "C";
							failedNum = ++m_serverConnectingFailedCounter;
							break;
				case SRV_SENDING_TOPOLOGY:
							newStatusString = "T";
							failedNum = ++m_serverTopologyFailedCounter;
							break;
				case SRV_SENDING_BEHAVIOR:
							newStatusString = "B";
							failedNum = ++m_serverBehaviorFailedCounter;
							break;
				case SRV_FAILED:
							newStatusString = "Many ";
							break;
				case SRV_CONNECT_SUCCESS:
				case SRV_SUCCESS:
				case SRV_UNDER_STATE:
				default:
						newStatusString = "ERROR";
						break;
			}
			newStatusString = newStatusString + " F " + failedNum;
		}

		return newStatusString;
	}

	/**
	 * Posts the mapping notification only when the AP is ready for a new mapping (MAPPING_NEW).
	 */
	private void serverStatusConnectSucceed()
	{
		LOG.v(DynamicClassName, ".serverStatusConnectSucceed");

		final int mappingStatus = determineMappingStatus();
		//If mapping is allowed for the AP. 
		if(mappingStatus == MAPPING_NEW)
		{
			Engine.m_notifMan.showMappingNotificationIcon();
		}
		LOG.v("GUI notified that the server completed connect stage successfully");
	}
	
	/**
	 * Joins the state text and the boolean; for example SEARCHING with auto on becomes the state
	 * text followed by "true". Both setControls and updateBottomControl must build keys this way.
	 */
	private String getMovieString(WeFiConnectionState connState, boolean isAuto)
	{
		// Auto state is added to be able to find movie for non auto
		return connState.toString() + isAuto;
	}

	/**
	 * Binds the layout's views, wires every listener and fills both lookup tables. It must run
	 * after setContentView and before any draw, and updateServerStatus runs only once the status
	 * label is bound.
	 */
	private void setControls()
	{
		LOG.d(DynamicClassName, ".setControls");
		m_layoutView = findViewById(R.id.LandPageLayout);
		m_layoutView.setBackgroundColor(Color.WHITE);
		m_imageViewAutoCon = (ImageView) findViewById(R.id.ImageViewAutoCon);
		m_imageViewSignal = (ImageView) findViewById(R.id.ImageViewSignal);
		m_imageViewSignal.setVisibility(View.INVISIBLE);
		m_textViewStatus = (TextView) findViewById (R.id.TextViewStatus);
		m_textServerStatus = (TextView) findViewById (R.id.ServerStatus);
		m_textViewAP = (TextView) findViewById(R.id.TextViewAP);
		m_buttonFindWiFi = (ImageButton) findViewById (R.id.ButtonFindWiFi);
		m_buttonAction = (ImageButton) findViewById (R.id.ButtonAction);
		m_buttonToggle = (ImageButton) findViewById (R.id.ButtonToggle);
		m_buttonTechie = (ImageButton) findViewById(R.id.ButtonSpotsView);
		m_buttonHelp = (ImageButton) findViewById(R.id.ButtonHelp);
		m_ImageViewMovie = (ImageView) findViewById(R.id.ImageViewMovie);
		m_imageViewVer = (ImageView) findViewById (R.id.ImageViewVer);
		m_imageViewOpen = (ImageView) findViewById (R.id.ImageViewOpen);
		m_imageViewCap = (ImageView) findViewById(R.id.ImageViewCap);
		m_imageViewLock = (ImageView) findViewById(R.id.ImageViewLock);
		m_ButtonSpotHelp = (ImageButton) findViewById (R.id.ButtonSpotHelp);
		m_textViewVerNum = (TextView) findViewById(R.id.TextViewVer);
		m_textViewVerNum.setTextColor(Color.BLACK);
		m_textViewOpenNum = (TextView) findViewById(R.id.TextViewGray);
		m_textViewOpenNum.setTextColor(Color.BLACK);
		m_textViewCapNum = (TextView) findViewById(R.id.TextViewCap);
		m_textViewCapNum.setTextColor(Color.BLACK);
		m_textViewLockNum = (TextView) findViewById(R.id.TextViewLock);
		m_textViewLockNum.setTextColor(Color.BLACK);
		m_textViewScanRes = (TextView) findViewById(R.id.TextViewScanRes);
    	m_textViewStatus.setOnClickListener(m_txtVwStatusLstnr);

        m_imageViewSpotIcon = (SpotImageView) findViewById(R.id.ImageSpotIcon);
        updateSpotIcon();

		
		// Shared by both mapping layouts so they can launch activities under USER_MAPPING_REQUEST
		// and ask this screen to redraw.
		final ActivityConnector activityStarter = new ActivityConnector ()
		{
			@Override
			public void startActivity(Intent intent)
			{
				WeFiApp.this.startActivityForResult(intent, USER_MAPPING_REQUEST);
			}

			@Override
			public void redraw()
			{
				WeFiApp.this.drawState();
			}
		};
		
		m_mappingEditLayout = (MappingEditLayout)findViewById(R.id.UserMappingEdit);
		m_mappingEditLayout.setActivityStarter(activityStarter);

		m_mappingNewLayout = (MappingNewLayout)findViewById(R.id.UserMappingNew);
		m_mappingNewLayout.setActivityStarter(activityStarter);
		
		m_textViewStatus.setTextColor(Color.BLACK);
		m_textViewAP.setTextColor(Color.BLUE);
		m_textViewStatus.setText("");
		m_textViewAP.setText("");
		
		// Set visibility of server status label according to preferences
		updateServerStatus();

		// Only these eight states have status text.
		m_statusTextMap.put(WeFiConnectionState.WIFI_OFF, new Integer(R.string.wifiOff));
		m_statusTextMap.put(WeFiConnectionState.IDLE, new Integer(R.string.AutoConOff)); // Assume idle Auto Con is off
		m_statusTextMap.put(WeFiConnectionState.SEARCHING, new Integer(R.string.searching));
		m_statusTextMap.put(WeFiConnectionState.ASSOCIATING, new Integer(R.string.tryingToConnect));
		m_statusTextMap.put(WeFiConnectionState.DHCP_PHASE, new Integer(R.string.gettingIP));
		m_statusTextMap.put(WeFiConnectionState.CHECKING_INTERNET, new Integer(R.string.checkingInternet));
		m_statusTextMap.put(WeFiConnectionState.INTERNET, new Integer(R.string.connectedTo));
		m_statusTextMap.put(WeFiConnectionState.NO_INTERNET, new Integer(R.string.connectedNoInternet));

		// WIFI_OFF and INTERNET have no movie: INTERNET goes through displayBottomFrame instead,
		// and WIFI_OFF stops the animation.
		m_movieMap.put(getMovieString(WeFiConnectionState.IDLE, true), MovieType.SLEEPING);
		m_movieMap.put(getMovieString(WeFiConnectionState.IDLE, false), MovieType.SLEEPING);
		m_movieMap.put(getMovieString(WeFiConnectionState.SEARCHING, true), MovieType.WALKING);
		m_movieMap.put(getMovieString(WeFiConnectionState.SEARCHING, false), MovieType.WALKING);
		m_movieMap.put(getMovieString(WeFiConnectionState.ASSOCIATING, true), MovieType.WALKING);
		m_movieMap.put(getMovieString(WeFiConnectionState.ASSOCIATING, false), MovieType.SLEEPING);
		m_movieMap.put(getMovieString(WeFiConnectionState.DHCP_PHASE, true), MovieType.WALKING); 
		m_movieMap.put(getMovieString(WeFiConnectionState.DHCP_PHASE, false), MovieType.SLEEPING);
		m_movieMap.put(getMovieString(WeFiConnectionState.CHECKING_INTERNET, true), MovieType.WALKING); 
		m_movieMap.put(getMovieString(WeFiConnectionState.CHECKING_INTERNET, false), MovieType.SLEEPING);
		m_movieMap.put(getMovieString(WeFiConnectionState.NO_INTERNET, true), MovieType.HAPPY_CONNECTED); 
		m_movieMap.put(getMovieString(WeFiConnectionState.NO_INTERNET, false), MovieType.HAPPY_CONNECTED);
			
		m_textViewVerNum.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showLegendDlg();
			}
		});

		m_textViewOpenNum.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showLegendDlg();
			}
		});

		m_textViewCapNum.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showLegendDlg();
			}
		});

		m_textViewLockNum.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showLegendDlg();
			}
		});

		m_imageViewVer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showLegendDlg();
			}
		});

		m_imageViewOpen.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showLegendDlg();
			}
		});

		m_imageViewCap.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showLegendDlg();
			}
		});

		m_imageViewLock.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showLegendDlg();
			}
		});
		
		m_ButtonSpotHelp.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showLegendDlg();
			}
		});
		
		// Flips Wi-Fi based on the current state; getState() must exist, otherwise the resulting
		// exception is reported.
		m_buttonToggle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try
					{
					if (getState().getWeFiConnectionState() != WeFiConnectionState.WIFI_OFF)
					{
	        			turnWiFiOff();
	        		}
					else
					{
			 			turnWiFiOn();
					}
				} catch( Exception e ) {
 	            	Client2Engine.crashReport(e);
 	            }
			}
		});

		// Shows a wait popup for 20000 ms (4 times 5000), which a later state callback dismisses,
		// then switches between auto and manual mode. Switching to auto while Wi-Fi is off also
		// asks the user to turn Wi-Fi on.
		m_imageViewAutoCon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try
				{
					LOG.d("m_imageViewAutoCon.setOnClickListener called");
					showPopup(R.string.PleaseWait, 4*5000);
					if(!getState().getAutoMode())
					{
						AnalyticsManager.getInstance().trackEventAutoButton();
						Client2Engine.autoConnect();
						if( getState().getWeFiConnectionState() == WeFiConnectionState.WIFI_OFF)
						{
							showTurnWiFiOnAlert();
						}
					}
					else
					{
						AnalyticsManager.getInstance().trackEventManualButton();
						Client2Engine.setManualMode();
					}
				} catch( Exception e ) {
 	            	Client2Engine.crashReport(e);
 	            }
			}
		});
		
		//TODO: Change this. Currently it is an OK button
		m_buttonHelp.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try
				{
					m_alertBuilder = new AlertDialog.Builder(WeFiApp.this);
					m_alertBuilder.setTitle(R.string.whatIsWeFiTitle);
		
					m_alertBuilder.setPositiveButton(R.string.dialogClose, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							m_alertBuilder = null;
						}});
					
					m_alertBuilder.setCancelable(true);
					m_alertBuilder.setIcon(android.R.drawable.ic_dialog_info);
					m_alertBuilder.setMessage(R.string.whatIsWeFiText);
					AlertDialog alertDlg = m_alertBuilder.create();
					alertDlg.getWindow().setFlags ( LayoutParams.FLAG_BLUR_BEHIND, LayoutParams.FLAG_BLUR_BEHIND );
					alertDlg.show();
				}
				
				catch (Exception e) {
					Client2Engine.crashReport(e);
				}
			}
		});
		
		// Opens the search dialog only when the engine allows it; showing the dialog starts the
		// search through onPrepareDialog.
		m_buttonFindWiFi.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// show wait screen --> call FindWiFi interface method to get
				// URL -->
				// display URL in browser.
				try {
					if (Client2Engine.canLaunchFindWiFi()) {
						showDialog(DlgIds.DLG_FINDWIFI.getId());
					} 
				} catch (Exception e) {
					Client2Engine.crashReport(e);
				}}});
		
		// Opens a fixed web page in the browser through a generic VIEW intent.
		m_buttonAction.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse(BROWSER_BUTTON_URL)));
				} 
				catch( Exception e ) {
					Client2Engine.crashReport(e);
				}
			}
		});
		
		// Opens the spots list screen.
		m_buttonTechie.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				try 
				{
					final Intent intent = new Intent();
	
					intent.setClass(WeFiApp.this, SpotsListView.class);
					startActivity(intent);
				} catch( Exception e ) 
				{
 	            	Client2Engine.crashReport(e);
 	            }
			}
		});		
	}
	
	/**
	 * Opens hidden settings only when a context menu on the scan-results label follows a tap on
	 * the status text within 1500 ms.
	 */
	private View.OnCreateContextMenuListener m_hiddenContext = 
			new View.OnCreateContextMenuListener()
	{
		public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
		{
			if (SystemClock.uptimeMillis() - m_hiddenSettingsActTime <= 1500)
			{
				final Intent intent = new Intent();
				intent.setClass(v.getContext(), HiddenSettings.class);
				startActivity(intent);
			}   	
		}
	};

	/**
	 * Uptime in milliseconds of the most recent tap on the status text.
	 */
	private long m_hiddenSettingsActTime;
    /**
     * Each tap on the status text registers the hidden context menu on the scan-results label and
     * records the tap time; the menu stays registered afterwards.
     */
    private View.OnClickListener m_txtVwStatusLstnr = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	m_textViewScanRes.setOnCreateContextMenuListener(m_hiddenContext);
        	m_hiddenSettingsActTime = SystemClock.uptimeMillis();
        }
    };
}
