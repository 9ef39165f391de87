/*
 * Lazily created singleton over Prefs, built from the WeFi.App() context on the first getInstance
 * call. Most getters read the stored value on every call and fall back to a constant default. Some
 * keys are fixed strings, others come from string resources. Two values are cached in fields at
 * construction: the internet-notification mode and the minimum log level. The log-level setters
 * also push the new level to Engine.m_cpBridge when it exists.
 */
package logic;

import android.content.Context;
import android.util.Log;

import com.bratenor.sdk.util.TextUtil;
import com.bratenor.wefi1.R;
import com.bratenor.wefi1.WeFi;

import util.LogSection;
import util.Logger;
import util.Prefs;

import wefi.cl.Cmpgn;

/**
 * This class wraps the SharedPreferences involved with the app.
 */
public class EnginePrefs {
	
    private final Prefs	m_prefs;
    private final Context m_context;
    
    /**
     * Defaults returned by getCampaignID and getUserId when nothing is stored.
     */
    public static final int NO_CAMPAIGN = 0; 
    public static final int GUEST_USER_ID = -1;
    
    private static EnginePrefs m_unique = null;
	    
	private static final String AUTO_CON = "autoCon";
	private static final String UPGRADE_TIME = "upgradeTime";
	private static final String INSTALL_TIME = "installTime";
	private static final String SAVED_VERSION_STRING = "savedVersionString";
	private static final String WIFI_INTERFACE_NAME = "wifiInterfaceName";
	private static final String CELL_INTERFACE_NAME = "cellInterfaceName";
	private static final String APPROVED_EULA_VERSION = "approvedEulaVersion";
	private static final String CAMPAIGN_ID = "campaignID";
	private static final String CHANNEL_ID = "channelID";
	private static final String WEFI_USER_ID = "WeFiUserId";
	private static final String INSTALL_EVENT_SENT = "InstallEventSent";
	private static final String UPGRADE_EVENT_SENT = "UpgradeEventSent";
	
	private static final String MINIMUM_LOG_LEVEL_DEFAULT = String.valueOf(Log.ERROR);
	private static final boolean CRASH_DIALOG_ON_DEFAULT = false;
	private static final boolean SHOW_SRVR_STATUS_ON_GUI_DEFAULT = false;
	
	private static final String DEFAULT_CONNECTIVITY_SERVER_URL = "connectivity.example";
	private static final String DEFAULT_CONNECTIVITY_SERVER_PORT = "80";
	private static final String DEFAULT_SOCIAL_SERVER_URL = "http://social.example";
	private static final String ANDROID_ANALYTICS_UA_DEFAULT = "YOUR_ANALYTICS_UA";
	
	/**
	 * Holds -1 only until the constructor parses the stored level.
	 */
	private	int m_currMinLogLvl = -1;
	private static final int NO_CHANNEL = 0;
	
	/**
	 * Changed by setCurInetNotif in memory only; the persisted value is untouched.
	 */
	private String m_curInetNotif;

	private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
	
	/**
	 * A stored log level that is not numeric makes parseInt throw, and the exception propagates
	 * out of getInstance.
	 */
	private EnginePrefs(Context ctx) {    	
        m_prefs = Prefs.getInstance(ctx);
        m_context = ctx;
        m_curInetNotif = m_prefs.getString(m_context.getString(R.string.inet_notif), "2");
        {
        	final String lvKey = m_context.getString(R.string.log_level);
        	final String lvStr = m_prefs.getString(lvKey, MINIMUM_LOG_LEVEL_DEFAULT);
        	final int lvlNum = Integer.parseInt(lvStr);
        	m_currMinLogLvl = lvlNum; 
        }
    }
	
	/**
	 * The first call needs WeFi.App() to be available.
	 */
	public static EnginePrefs getInstance() {
		if (m_unique == null) {
			m_unique = new EnginePrefs(WeFi.App());
			LOG.i("EnginePrefs instance created");
		}
		
		return m_unique;
	}

	public boolean playSound() {
		return m_prefs.getBoolean(m_context.getString(R.string.sound_checkbox), false);
	}
	
	public boolean autoCon() {
    	// Auto-connect is on until false is stored.
    	return m_prefs.getBoolean(AUTO_CON, true);
    }

	public void autoCon(boolean autoCon) {
    	m_prefs.setBoolean(AUTO_CON, autoCon);	
    }
	
	public boolean detailedNotifs() {
		// Example: a cached mode of "2" returns false without reading the checkbox; any other mode
		// returns the checkbox value, default false.
		return
			getCurInetNotif().equals("2") ? false :
			m_prefs.getBoolean(m_context.getString(R.string.con_notif_checkbox), false);
	}
	
	public int conIconNotif() {	
		// Reads the persisted mode and falls back to the cached one, so a value set only through
		// setCurInetNotif is used when nothing is stored.
		return Integer.parseInt(m_prefs.getString(m_context.getString(R.string.inet_notif), getCurInetNotif()));
	}

	public long installTime() {
		return m_prefs.getLong(INSTALL_TIME, 0);
	}

	public void installTime(long installTime) {
		// make sure we do not override install time value in case it already exists
		if (this.installTime() == 0) {
			m_prefs.setLong(INSTALL_TIME, installTime);		
		}
	}
	
	public long upgradeTime() {
		return m_prefs.getLong(UPGRADE_TIME, 0);
	}

	public void upgradeTime(long upgradeTime) {
		m_prefs.setLong(UPGRADE_TIME, upgradeTime);		
	}	
	
	public String savedWeFiVer() { return m_prefs.getString(SAVED_VERSION_STRING, ""); }
	/**
	 * True once any non-empty version string has been saved.
	 */
	public boolean isUpgrade() { return !TextUtil.isEmpty(savedWeFiVer()); }
	public void savedWeFiVer(String version) { m_prefs.setString(SAVED_VERSION_STRING, version); }
	
	public String wifiInterfaceName() { return m_prefs.getString(WIFI_INTERFACE_NAME, "");	}
	public void wifiInterfaceName(String name) { m_prefs.setString(WIFI_INTERFACE_NAME, name);}
	public String cellInterfaceName() { return m_prefs.getString(CELL_INTERFACE_NAME, "");}
	public void cellInterfaceName(String name) { m_prefs.setString(CELL_INTERFACE_NAME, name);}
	
	public int EulaVersion() {
		int EulaVersion = m_prefs.getInt(APPROVED_EULA_VERSION, 0, WeFiVersion.getEULAVersion());
		return EulaVersion;
	}
	public void EulaVersion(int version) {
		m_prefs.setInt(APPROVED_EULA_VERSION, version);
	}
	
	public void setCurInetNotif(String curInetNotif) {
		m_curInetNotif = curInetNotif;
	}
	
	public String getCurInetNotif() {
		return m_curInetNotif;
	}
	
	public void setCampaginID(int campaignID) {
		m_prefs.setInt(CAMPAIGN_ID, campaignID);
	}
	
	public int getCampaignID() {
		return m_prefs.getInt(CAMPAIGN_ID, NO_CAMPAIGN);
	}
	
	public void setChannelID(int channelID) {
		m_prefs.setInt(CHANNEL_ID, channelID);
	}
	
	public int getChannelID() {
		return m_prefs.getInt(CHANNEL_ID, NO_CHANNEL);
	}
	
	public void setUserId(int userId) {
		m_prefs.setInt(WEFI_USER_ID, userId);
	}
	
	public int getUserId() {
		return m_prefs.getInt(WEFI_USER_ID, GUEST_USER_ID);
	}
	
	/**
	 * The server and analytics settings are keyed by resource strings and fall back to the
	 * constants above.
	 */
	public String getConnectivityServerUrl() {
		return m_prefs.getString(m_context.getString(R.string.con_server_url), DEFAULT_CONNECTIVITY_SERVER_URL);
	}

	public int getConnectivityServerPort() {
		// Example: with nothing stored, "80" parses to 80. A non-numeric stored port throws
		// NumberFormatException.
		return Integer.parseInt(m_prefs.getString(m_context.getString(R.string.con_server_port), 
								DEFAULT_CONNECTIVITY_SERVER_PORT));
	}

	public String getSocialServerUrl() {
		return m_prefs.getString(m_context.getString(R.string.social_server_url), DEFAULT_SOCIAL_SERVER_URL);
	}

	public String getAnalyticsUa() {
		return m_prefs.getString(m_context.getString(R.string.google_analytics_ua), ANDROID_ANALYTICS_UA_DEFAULT);
	}
	
	
	public boolean getShowSrvrStatusOnGui() {
		return m_prefs.getBoolean(m_context.getString(R.string.show_server_status), SHOW_SRVR_STATUS_ON_GUI_DEFAULT);
	}	
	
    public boolean getInstallEventSent() {
    	return m_prefs.getBoolean(INSTALL_EVENT_SENT, false);
    }

    public void setInstallEventSent(boolean newVal) {
    	m_prefs.setBoolean(INSTALL_EVENT_SENT, newVal);
    }
    
    public boolean getUpgradeEventSent() {
    	return m_prefs.getBoolean(UPGRADE_EVENT_SENT, false);
    }

    public void setUpgradeEventSent(boolean newVal) {
    	m_prefs.setBoolean(UPGRADE_EVENT_SENT, newVal);
    }
    
	
	public boolean getWeFiOnStartup() {
		return m_prefs.getBoolean(m_context.getString(R.string.wefi_on_startup), true);
	}

	public boolean getCrashDialogOn() {
		return m_prefs.getBoolean(m_context.getString(R.string.crash_rep), CRASH_DIALOG_ON_DEFAULT);
	}
	
	
	public int getMinLogLevel() {
		return m_currMinLogLvl;
	}
	
	public void setMinLogLevel(String newMinLevel) {
		// Parses first, so a non-numeric string throws before anything is saved. The bridge is
		// updated only when the Cross section has no level of its own configured.
		m_currMinLogLvl = Integer.parseInt(newMinLevel);	
		
		m_prefs.setString(m_context.getString(R.string.log_level), newMinLevel);
		
		if (!Logger.isLogLevelConfigured(LogSection.Cross) && Engine.m_cpBridge != null)
			Engine.m_cpBridge.setLoggingLevel(Integer.parseInt(newMinLevel));
	}
	
	public int getCrossLogLevel() {
		return Logger.getSectionLevel(LogSection.Cross);
	}
	
	public void setCrossLogLevel(String newMinLevel) {
		// Unlike setMinLogLevel, this always pushes to the bridge when it exists.
		Logger.setSectionLevel(LogSection.Cross, Integer.parseInt(newMinLevel));
		m_prefs.setString(m_context.getString(R.string.prefCrossLogLevelKey), newMinLevel);		
		if (Engine.m_cpBridge != null)
			Engine.m_cpBridge.setLoggingLevel(Integer.parseInt(newMinLevel));
	}

	/**
	 * Converts logLevel (int) into string label
	 */
	public static String logLvlToString(int lvl) {
		String str;
		switch(lvl) {
			case Log.DEBUG:
				str = "Debug";
				break;
			case Log.ASSERT:
				str = "Assert";
				break;
			case Log.ERROR:
				str = "Error";
				break;
			case Log.INFO:
				str = "Info";
				break;
			case Log.VERBOSE:
				str = "Verbose";
				break;
			case Log.WARN:
				str = "Warn";
				break;
			default:
				// Levels that are not platform Log constants come back as plain numbers, e.g. 42
				// gives "42".
				str = new Integer(lvl).toString();
				break;
		}
		
		return str;
	}
	
	public static String currLogLvlToString() {
		return logLvlToString(EnginePrefs.getInstance().getMinLogLevel());
	}
	
	public Cmpgn getCampaign() {
		// Builds a new Cmpgn on each call from the stored ids; unset ids give 0 for campaign and
		// channel.
		Cmpgn campaign = new Cmpgn();
		int campaginId = getCampaignID();
		LOG.i("Campaign=" + campaginId);
		campaign.setId(campaginId);
		
		int channel = getChannelID();
		LOG.i("Channel=" + channel);
		campaign.setChannel(channel);
		return campaign;
	}
}
