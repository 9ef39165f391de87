/*
 * Base class for the app's screens. It keeps the last engine state and server state in static
 * fields, so every screen reads the same values, and subclasses draw them through drawState. The
 * engine side calls init, showAlert and onlyCaptiveDialog, which update that shared state and open
 * dialogs. The m_alertBuilder field stops a second state alert from opening while one is already
 * showing. onCreate shows a waiting popup that init later dismisses, onResume and onPause start
 * and stop a GuiEventsHandler, and quitApp sets a static flag so that any screen resumed
 * afterwards finishes itself.
 */
package com.bratenor.wefi1;

import analytics.AnalyticsManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiConnectionState;
import com.bratenor.sdk.common.WeFiExtendedApInfo;
import com.bratenor.sdk.common.WeFiExtendedState;

import logic.Engine;
import logic.EngineService;
import logic.EngineState;
import logic.LoggerWrapper;
import logic.ServerState;
import logic.UpgradeManager;

import sdk.Client2Engine;

import util.General;
import util.LogSection;
import util.Logger;

public abstract class WeFiActivity extends TrackedActivity implements
		IWiFiGUIHandler {
	protected static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
	static {
		LOG.d( "in WeFiActivity static Ctor" );
	}
	/**
	 * Static, so the startup Wi-Fi prompt runs only once per process. It is cleared after the
	 * first init, or earlier inside startupTurnWiFiOn when Wi-Fi is off.
	 */
	private static boolean s_firstStartUpWiFiDialog = true;
	/**
	 * Set only by quitApp and checked in every screen's onResume, so screens still on the back
	 * stack close as they come forward.
	 */
	private static boolean s_appShuttingDown = false;
	
	/**
	 * SSID of an access point joined in manual mode. setState stores it, clears it in auto mode or
	 * when Wi-Fi is off, and keeps the old value if there is no active AP. showAlert only alerts
	 * while it is non-null, and showFailedManualConnectAlert clears it after building its message.
	 */
	protected static String s_SSIDOfManualSpot = null;

	/**
	 * Shared by all screens and null until the first setState, so the getters below return null
	 * before then.
	 */
	private static WeFiExtendedState s_lastKnownState;

	protected static WeFiExtendedState getState() {
		return s_lastKnownState;
	}

	protected static WeFiAPInfo getActiveAp() {
		return s_lastKnownState != null ? s_lastKnownState.getActiveAP() : null;
	}

	private static ServerState s_srvrState;

	/**
	 * A failure report never overwrites the stored value, so the last non-failed server state
	 * survives. The two-argument setState stores its value without this filter.
	 */
	protected void setSrvrState(ServerState srvrState) {
		if (srvrState != ServerState.SRV_FAILED)
			s_srvrState = srvrState;
	}

	protected ServerState getSrvrState() {
		return s_srvrState;
	}

	protected final Object   m_bkgrndSyncObj = new Object();
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity; it
	 * is shared with the progress dialog.
	 */
	protected final Handler m_handler = new Handler();
	
	/**
	 * Field initializers run in order, so m_handler already exists when it is passed here.
	 */
	private final WaitProgressDlg m_waitProgressDlg = new WaitProgressDlg(this, m_handler);
	/**
	 * Runtime subclass name, used as the log prefix so entries show which screen wrote them.
	 */
	protected final String DynamicClassName = this.getClass().getName();
	
	protected void dismissPopup() {
		// The stack trace string is built only when the verbose level is enabled, so normal runs
		// skip that cost.
		if (Logger.isLevelAllowed(LogSection.Gui, 2)) {
			LOG.v("Dismissing popup, stack=",  General.getStackTraceStr(6));
		}
		m_waitProgressDlg.dismissPopup();
	}

	protected void showPopup(int stringId) {
		m_waitProgressDlg.showPopup(stringId);
	}

	protected void showPopup(int stringId, int milis) {
		m_waitProgressDlg.showPopup(stringId, milis);
	}

	protected static WeFiConnectionState getConnectionState() {
		return s_lastKnownState != null ? s_lastKnownState
				.getWeFiConnectionState() : null;
	}

	/**
	 * newState must be non-null because it is dereferenced at once. Leaving both NO_INTERNET and
	 * INTERNET clears the captive flag, so the next captive connection can open the portal page
	 * again.
	 */
	protected static void setState(WeFiExtendedState newState) {
		s_lastKnownState = newState;
		WeFiConnectionState state = newState.getWeFiConnectionState();
		LOG.v("setState: WeFiConnectionState= ", state);

		if (state != WeFiConnectionState.NO_INTERNET
				&& state != WeFiConnectionState.INTERNET) {
			s_captiveBrowserOpened = false;
			LOG.v("s_captiveBrowserOpened set to false");
		}

		if (newState.getAutoMode() || newState.getWeFiConnectionState() == WeFiConnectionState.WIFI_OFF) {
			s_SSIDOfManualSpot = null;
		} else {
			WeFiAPInfo ap = newState.getActiveAP();
			if (ap != null) s_SSIDOfManualSpot = ap.getSSID();
		}
	}

	/**
	 * Unlike the overload above, this stores both values as given: SRV_FAILED is not filtered, and
	 * neither the captive flag nor the manual SSID is touched.
	 */
	protected static void setState(WeFiExtendedState newState,
			ServerState srvrState) {
		s_lastKnownState = newState;
		s_srvrState = srvrState;
	}


	/**
	 * Order matters: server state first, then the state is stored and drawn, then the waiting
	 * popup from onCreate is dismissed, and finally the one-time Wi-Fi prompt runs.
	 */
	@Override
	public void init(WeFiExtendedState wefiState, ServerState serverState) {
		LOG.d( DynamicClassName, ".init");
		setSrvrState(serverState);
		setAndDrawState(wefiState);
		dismissPopup();
		if (s_firstStartUpWiFiDialog) {
			startupTurnWiFiOn();
			s_firstStartUpWiFiDialog = false;
		}
	}

	protected void setAndDrawState(WeFiExtendedState wefiState) {
		setState(wefiState);
		drawState();
	}

	/**
	 * Acts only if Wi-Fi is off. The saved preference chooses between turning it on silently,
	 * asking through DLG_TURN_WIFI (built in onCreateDialog), or doing nothing.
	 */
	private void startupTurnWiFiOn() {
		if (!Engine.wifiCmds().isOn()) {
			s_firstStartUpWiFiDialog = false;
			TurnWiFiOnPref turnWiFiOnPref = ClientPrefs.getInstance().turnWiFiOnPref();
			switch (turnWiFiOnPref) {
			case AlwaysTurnOn:
				Engine.wifiCmds().turnOn();
				break;
			case AskForConfirm:
				showDialog(DlgIds.DLG_TURN_WIFI.getId());
				break;
			case NeverTurnOn:
			default:
				break;
			}
		}
	}
	/**
	 * Shown only while the upgrade manager awaits acceptance. It is not cancelable, so the user
	 * must pick Accept, which records acceptance, or Close, which quits the app.
	 */
	private void displayEula() {

		if (UpgradeManager.getInstance().awaitingEula()) {
			new AlertDialog.Builder(this)
			.setTitle("End User License Agreement")
			.setMessage(R.string.eulaText)
			.setPositiveButton("Accept", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					UpgradeManager.getInstance().acceptEula();
				}})
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AnalyticsManager.getInstance().trackEventEulaClose();
						quitApp();

					}})	
					.setCancelable(false)		
					.show();
		}
	}
	
	/**
	 * The popup text is set before the popup is shown. The events handler is created here but only
	 * started in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.i(DynamicClassName, ".onCreate started");

		m_waitProgressDlg.changePopup(R.string.waiting4DeviceMsg);

		Client2Engine.setGuiRunning( true );

		showPopup(R.string.waiting4DeviceMsg);

		m_eventsHandler = new GuiEventsHandler(this);
		
		displayEula();
		
		EngineService.resetConnectAlert();	
	}

	private GuiEventsHandler m_eventsHandler;
	
	@Override
	public void onResume() {
		super.onResume();

		// Even after finish the code below still starts the handler, and the onPause that follows
		// stops it again.
		if  (s_appShuttingDown) { //Closing the app
			finish();
		}

		// The events handler is started and stopped separately from the Activity lifecycle
		m_eventsHandler.startHandler(); 
	}

	@Override
	public void onPause() {
		// The handler is stopped before the superclass pause, so no GUI events are handled while
		// the screen is in the background.
		m_eventsHandler.stopHandler();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		dismissPopup();
		super.onDestroy();
	}

	/**
	 * Dialogs requested through showDialog are built here, by id, via the Activity's
	 * managed-dialog mechanism. Ids not handled here fall back to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		LOG.d( DynamicClassName, ".onCreateDialog");

		DlgIds dlgId = DlgIds.fromId(id);
		switch (dlgId) {
		case DLG_TURN_WIFI:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.turnWiFiOnDlgTitle);
			builder.setSingleChoiceItems(R.array.turnWiFiDlgStr, 0,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The index follows the item's position in turnWiFiDlgStr, with item 0
					// pre-checked. Index 0 turns Wi-Fi on and saves AlwaysTurnOn, 1 turns it on
					// just this time, 2 does nothing, and 3 saves NeverTurnOn. Every choice then
					// dismisses the dialog.
					switch (which) {
					case 0: // AlwaysTurnOn
						turnWiFiOn();
						ClientPrefs.getInstance().turnWiFiOnPref(
								TurnWiFiOnPref.AlwaysTurnOn);
						break;
					case 1: // OnceTurnOn;
						turnWiFiOn();
						break;
					case 2:
						break;
					case 3: // NeverTurnOn
						ClientPrefs.getInstance().turnWiFiOnPref(
								TurnWiFiOnPref.NeverTurnOn);
					default:
						break;
					}
					dialog.dismiss();
				}
			});

			builder.setNegativeButton(R.string.cancelBtnStr,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			result = builder.create();
			break;
		case DLG_CP_ONLY:
			result = setAndReturnOnlyCpDlg();
			break;
		default:
			result = super.onCreateDialog(id);
		break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		createOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		return processMenuSelection(item, this);
	}

	/**
	 * Item ids 1 to 3. MENU_ITEM_LAST is the highest id plus one (4), so subclass items numbered
	 * from it will not clash.
	 */
	protected static final int MENU_ITEM_QUIT_WEFI = 2;
	protected static final int MENU_ITEM_CLOSE_WEFI = 1;
	protected static final int MENU_ITEM_SETTINGS = 3;
	public static final int MENU_ITEM_LAST = MENU_ITEM_SETTINGS + 1;

	protected void createOptionsMenu(Menu menu) {
		menu.add(0, MENU_ITEM_QUIT_WEFI, 0, R.string.quitMenuStr).setIcon(
				android.R.drawable.ic_lock_power_off);
		menu.add(0, MENU_ITEM_CLOSE_WEFI, 0, R.string.closeMenuStr).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(0, MENU_ITEM_SETTINGS, 0, R.string.SettingsMenuStr)
		.setIcon(android.R.drawable.ic_menu_preferences);
	}

	/**
	 * Returns true only for the three ids handled here, so a subclass can test the result and
	 * handle its own items. currActivity is used only to launch the settings screen.
	 */
	protected boolean processMenuSelection(MenuItem item,
			Activity currActivity) {
		boolean retVal = false;
		switch (item.getItemId()) {
		case MENU_ITEM_CLOSE_WEFI:
			finish();
			retVal = true;
			break;
		case MENU_ITEM_QUIT_WEFI:
			AnalyticsManager.getInstance().trackEventQuitApp();			
			quitApp();
			retVal = true;
			break;
		case MENU_ITEM_SETTINGS: {
			Intent intent = new Intent();
			intent.setClass(WeFi.App(), PrefsView.class);
			currActivity.startActivity(intent);
			retVal = true;
		}
		break;
		default:
			break;
		}
		return retVal;
	}

	protected AlertDialog.Builder m_alertBuilder;

	/**
	 * Builds the alert only when none is open and Wi-Fi is not off. Yes, No and cancel each reset
	 * m_alertBuilder to null, so a later alert can open; Yes also asks the engine to auto-connect.
	 * The manual SSID is cleared once it is in the message, so showAlert stays silent until
	 * setState records a new one.
	 */
	protected void showFailedManualConnectAlert() {
		LOG.d( DynamicClassName, ".showFailedManualConnectAlert");
		WeFiConnectionState conState = getState().getWeFiConnectionState();
		if (m_alertBuilder == null && conState != WeFiConnectionState.WIFI_OFF) {
			m_alertBuilder = new AlertDialog.Builder(this);

			m_alertBuilder.setTitle(R.string.WeFi);
			m_alertBuilder.setPositiveButton(
					R.string.dialogYes,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							m_alertBuilder = null;
							Client2Engine.autoConnect();
						}
					});

			m_alertBuilder.setNegativeButton(
					R.string.dialogNo,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							m_alertBuilder = null;
						}
					});

			final DialogInterface.OnCancelListener cancelListner = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface dialog) {
					m_alertBuilder = null;
				}
			};
			m_alertBuilder.setOnCancelListener(cancelListner);

			m_alertBuilder.setCancelable(true);
			m_alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);

			String msg = getString(R.string.ManualConnectFailed1) + " " + s_SSIDOfManualSpot + getString(R.string.ManualConnectFailed2);
			m_alertBuilder.setMessage(msg);
			AlertDialog alertDlg = m_alertBuilder.create();
			Window window = alertDlg.getWindow();
			window.setFlags(4, 4);	
			s_SSIDOfManualSpot = null;
			alertDlg.show();
		}
	}

	/**
	 * Does not use m_alertBuilder. Any exception while building or showing the dialog is sent to
	 * the crash report instead of being thrown.
	 */
	public void showTurnWiFiOnAlert() {
		try {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle("Netwave");
			alertBuilder.setPositiveButton("Yes",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							turnWiFiOn();
						}
					});

			alertBuilder.setNegativeButton("No",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
						}
					});

			alertBuilder.setCancelable(true);
			alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);

			alertBuilder.setMessage(R.string.TurnOnQue);
			AlertDialog alertDlg = alertBuilder.create();
			Window window = alertDlg.getWindow();
			window.setFlags(4, 4);

			alertDlg.show();
		} catch (Exception e) {
			Client2Engine.crashReport(e);
		}
	}

	/**
	 * Set when the portal page is opened, and reset by setState once the state leaves NO_INTERNET
	 * and INTERNET.
	 */
	private static boolean s_captiveBrowserOpened = false;

	/**
	 * Opens the portal at most once per captive session. For example, in manual mode with
	 * NO_INTERNET and an active AP marked captive but not open-captive, the browser opens and the
	 * flag is set. Staying in NO_INTERNET or moving to INTERNET does not reopen it, but dropping
	 * to any other state resets the flag.
	 */
	protected void openCaptiveWebPageIfNeeded() {
		if (   null != s_lastKnownState
			&& !s_lastKnownState.getAutoMode() 
			&& !s_captiveBrowserOpened 
			&& s_lastKnownState.getWeFiConnectionState() == WeFiConnectionState.NO_INTERNET ) 
		{
			LOG.d("openCaptiveWebPageIfNeeded: s_captiveBrowserOpened=" + s_captiveBrowserOpened, ", s_lastKnownState=", s_lastKnownState);
			WeFiAPInfo activAP = s_lastKnownState.getActiveAP();
			if (activAP != null) {
				final WeFiExtendedApInfo exInfo = activAP.getWeFiExtendedApInfo();
				if ( exInfo != null && exInfo.getIsCaptivePortal() && !exInfo.getIsOpenCaptive() ) {
					s_captiveBrowserOpened = true;
					LOG.i("Opening captive browser");
					Toast.makeText(this, R.string.connect2cpToast, Toast.LENGTH_LONG ).show();
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://portal.example")));
				}
			}

		}
	}

	protected void turnWiFiOn() {
		LOG.d( DynamicClassName, ".turnWiFiOn");
		Client2Engine.turnWiFiOn();
		m_waitProgressDlg.showPopup(R.string.TurningWiFiOn);
	}

	protected void turnWiFiOff() {
		LOG.d( DynamicClassName, ".turnWiFiOff");
		Client2Engine.turnWiFiOff();
		m_waitProgressDlg.showPopup(R.string.TurningWiFiOff);
	}

	/**
	 * Subclasses render the stored shared state; setAndDrawState calls this right after setState.
	 */
	protected abstract void drawState();

	/**
	 * Alerts only for a manual connection (SSID set) with no alert open and Wi-Fi not off. A
	 * manual-connect failure goes to its own alert; any other code shows errorCode2Str text with a
	 * Turn Wi-Fi off button and OK, and every exit clears m_alertBuilder.
	 */
	@Override
	public void showAlert(EngineState iErrorCode) {
		LOG.d( DynamicClassName, ".showAlert");
		WeFiConnectionState conState = getState().getWeFiConnectionState();
		if (s_SSIDOfManualSpot != null && m_alertBuilder == null && conState != WeFiConnectionState.WIFI_OFF) {
			if (iErrorCode == EngineState.EngineManualConnectFailed) {
				showFailedManualConnectAlert();
			} else {
				try {
					m_alertBuilder = new AlertDialog.Builder(this);

					m_alertBuilder.setTitle(R.string.WeFi);

					m_alertBuilder.setNegativeButton(R.string.turnWiFiOff,
							new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							m_alertBuilder = null;
							turnWiFiOff();
						}
					});

					m_alertBuilder.setPositiveButton(R.string.dialogOK,
							new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							m_alertBuilder = null;
						}
					});

					final DialogInterface.OnCancelListener cancelListner = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(final DialogInterface dialog) {
							m_alertBuilder = null;
						}
					};
					m_alertBuilder.setOnCancelListener(cancelListner);

					m_alertBuilder.setCancelable(true);
					m_alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);

					m_alertBuilder.setMessage(errorCode2Str(iErrorCode, true));
					AlertDialog alertDlg = m_alertBuilder.create();
					Window window = alertDlg.getWindow();
					window.setFlags(4, 4);
					alertDlg.show();
				} catch (Exception e) {
					Client2Engine.crashReport(e);
				}
			}
		}
	}

	/**
	 * Only three codes map to text and all others give an empty string. fromLandPage picks between
	 * two messages for the locked-only error, and showAlert always passes true.
	 */
	public static String errorCode2Str( EngineState iErrorCode, boolean fromLandPage )
	{
		String errorStr = "";
		switch (iErrorCode) {
		case EngineCantVerifyError:
			errorStr = WeFi.App().getString(R.string.CantVerifyError);
			break;
		case EngineEmptyScanError:
			errorStr = WeFi.App().getString(R.string.EmptyScanError);
			break;
		case EngineOnlyLockedError:
			if (fromLandPage)
				errorStr = WeFi.App().getString(R.string.OnlyLockedErrorTechieStuff);
			else
				errorStr = WeFi.App().getString(R.string.OnlyLockedError);
			break;

			default:
				break;
		}
		return errorStr;
	}

	/**
	 * showDialog routes through onCreateDialog to setAndReturnOnlyCpDlg.
	 */
	@Override
	public void onlyCaptiveDialog() {
		showDialog(DlgIds.DLG_CP_ONLY.getId());
	}
	protected Dialog setAndReturnOnlyCpDlg() {
		AlertDialog.Builder builder = prepareOnlyCpBuilderButtons();
		builder.setTitle(R.string.OnlyCPDlgTitle);
		builder.setCancelable(true);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(R.string.OnlyCPDlgMsg);

		AlertDialog dialog = builder.create();
		Window window = dialog.getWindow();
		window.setFlags(4, 4);
		return dialog;
	}

	/**
	 * Protected, so a subclass can change the buttons while setAndReturnOnlyCpDlg still sets the
	 * title and message. OK opens the spots list and Cancel only dismisses.
	 */
	protected AlertDialog.Builder prepareOnlyCpBuilderButtons() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setPositiveButton(R.string.OnlyCPDlgOKBtn,
				new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				startActivity(new Intent(getApplicationContext(),SpotsListView.class));
			}
		})
		.setNegativeButton(R.string.OnlyCPDlgCancelBtn,
				new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		});
		return builder;
	}



	/**
	 * The flag is set before Quit and finish, so every other screen that resumes afterwards also
	 * finishes.
	 */
	protected void quitApp() 
	{
		s_appShuttingDown = true;
		WeFi.App().Quit();
		finish();
	}
}
