/*
 * Runs first-launch work for each new app version and tracks approval of the license agreement. A
 * lazily created single instance takes a snapshot of the saved and current app versions and the
 * approved and current agreement versions. When the app versions differ, checkVersionUpdate
 * records install or upgrade times and analytics, saves the current version, and copies old
 * preference values to newer keys. awaitingEula compares the agreement versions, and acceptEula
 * stores the current one and then starts the engine.
 */
package logic;

import analytics.AnalyticsManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.bratenor.wefi1.R;
import com.bratenor.wefi1.WeFi;

import statistics.BehaviorEvent;

import util.LogSection;

public class UpgradeManager {
    
    private static final String CON_ICON_NOTIF = "conIconNotif";
    
    private static final String DETAILED_NOTIFS = "detailedNotifs";
    
    private static final String PLAY_SOUND = "PlaySound";
    
    private static final String TURN_WIFI_ON = "TurnWiFiOn";
    
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.UpgradeMan);
    
    //*****************************
    //*** Singleton Methods
    //*****************************
    
    private static UpgradeManager INSTANCE = null;
    
    //*****************************
    //*** Local fields
    //*****************************
    
    private Context m_context;
    
    private Resources m_res;
    
    private SharedPreferences m_prefs;
    
    private EnginePrefs m_enginePrefs;

    private String m_lastInstalledVersion;
    private String m_currentVersion;
    
    private int m_lastApprovedEulaVersion;
    private int m_currentEulaVersion;

    private UpgradeManager(Context context) {
        m_enginePrefs = EnginePrefs.getInstance();
        m_lastInstalledVersion = m_enginePrefs.savedWeFiVer();
        m_currentVersion = WeFiVersion.weFiVer();
        
        m_lastApprovedEulaVersion = m_enginePrefs.EulaVersion();
        m_currentEulaVersion = WeFiVersion.getEULAVersion();
        
        this.m_context = context;
        this.m_res = context.getResources();
        this.m_prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
        
        LOG.i("Finished creating UpgradeManager");
    }
    
    /**
     * Built on the first call with the context from WeFi.App(); later calls return the same
     * object, so the version snapshots are taken once.
     */
    public static UpgradeManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UpgradeManager(WeFi.App());
        }
        
        return INSTANCE;
    }
    
    /**
     * True whenever the strings differ, not only when the current one is newer, so a downgrade
     * also runs the flow.
     */
    public boolean isFirstRunAfterInstallOrUpgrade() {
        boolean result = !m_currentVersion.equals(m_lastInstalledVersion);
        
        return result;
    }
    
    //*****************************
    //*** Private Methods
    //*****************************
    
    private boolean newEulaVersionExists() {
        // Inequality rather than less-than, so any change to the bundled agreement version, up or
        // down, asks for approval again.
        return m_lastApprovedEulaVersion != m_currentEulaVersion;
    }
    
    private void updateWeFiVersion() {
        m_enginePrefs.savedWeFiVer(m_currentVersion);
        m_lastInstalledVersion = m_currentVersion;
    }
    
    private void updateSettings() {
        
        //if the new settings already exist, only a certain group of settings
        //is initialized with a default value.
        if (hasNewSettings()) {
            
            //updates that already have new inputs, so only this value will be given
            //a default value, and not assigned to the old value.
            SharedPreferences.Editor editor = m_prefs.edit();
            String inetNotifKey = m_res.getString(R.string.inet_notif);
            // Writes back the stored value, or "0" when the key is absent, so the key holds a
            // value before it is read at the end of the method.
            editor.putString(inetNotifKey, m_prefs.getString(inetNotifKey, "0"));
            editor.commit();
        }
        else {
            //if no new inputs exist, they must be from an older version, so
            //all the old values are entered as new inputs.
            SharedPreferences.Editor editor = m_prefs.edit();
            // Old builds stored these as ints while the new keys hold strings, so each is
            // converted; for example, a stored TurnWiFiOn of 1, or no value at all, becomes "1".
            editor.putString(m_res.getString(R.string.wifi_on_startup), String.valueOf(m_prefs.getInt(TURN_WIFI_ON, 1)));
            editor.putString(m_res.getString(R.string.inet_notif), String.valueOf(m_prefs.getInt(CON_ICON_NOTIF, 0)));
            editor.putBoolean(m_res.getString(R.string.sound_checkbox), m_prefs.getBoolean(PLAY_SOUND, false));
            editor.putBoolean(m_res.getString(R.string.con_notif_checkbox), m_prefs.getBoolean(DETAILED_NOTIFS, false));
            editor.commit();
        }
        // Runs on both paths, passing the internet notification setting, a string that defaults to
        // "0", to EnginePrefs.
        m_enginePrefs.setCurInetNotif(m_prefs.getString(m_res.getString(R.string.inet_notif), "0"));
    }

    
    private boolean hasNewSettings() {
        //a standby value other than the "A" default means the new settings are present
        boolean hasNewSettings = !m_prefs.getString(m_res.getString(R.string.standby), "A").equals("A");
        
        return hasNewSettings;
    }
    
    //*****************************
    //*** Public Methods
    //*****************************
    
    public void checkVersionUpdate() {
        if (isFirstRunAfterInstallOrUpgrade()) {
            Engine.LOG.i("Running version upgrade flow");
            // The upgrade branch refreshes only the upgrade time, while the install branch sets
            // both install and upgrade times to the current time.
            if (m_enginePrefs.isUpgrade()) {
                EnginePrefs.getInstance().upgradeTime(System.currentTimeMillis());
                AnalyticsManager.getInstance().trackUpgradeEvent();
            } else {
                EnginePrefs.getInstance().installTime(System.currentTimeMillis());
                EnginePrefs.getInstance().upgradeTime(System.currentTimeMillis());
                AnalyticsManager.getInstance().trackInstallEvent();
            }
            
            Engine.m_statisticsMan.handleBehaviorEvent(BehaviorEvent.WEFI_VERSION_UPDATE_ACTION);
            // Saving the version makes isFirstRunAfterInstallOrUpgrade return false, so repeated
            // calls in this run skip the flow.
            updateWeFiVersion();
            updateSettings();
        }
    }
    
    public boolean awaitingEula() {
        return newEulaVersionExists();
    }
    
    public void acceptEula() {
        AnalyticsManager.getInstance().trackEventEulaAccept();
        m_lastApprovedEulaVersion = m_currentEulaVersion;
        // The approved version is stored before the engine starts, so awaitingEula already reports
        // false by then.
        m_enginePrefs.EulaVersion(m_currentEulaVersion);
        
        EngineService.startEngine();
    }
}
