/*
 * Debug preferences screen built from the hiddensettings XML. onCreate fills summaries with the
 * version, the ids from the engine's bridge, the current log levels and the server settings from
 * EnginePrefs, and then attaches listeners. Log-level changes go to EnginePrefs at once. Server
 * URL, port, social URL and analytics changes open a dialog that offers to reset app settings
 * through WeFi.App(). Other entries open the files list, mail the debug log, or reset settings
 * without asking. Every setter looks up its preference by string key, so the XML must define each
 * key or findPreference returns null.
 */
package com.bratenor.wefi1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import logic.EnginePrefs;
import logic.LoggerWrapper;
import logic.WeFiVersion;

import sdk.Client2Engine;

import util.LogSection;

public class HiddenSettings extends PreferenceActivity {


	private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must come before the setters, which search the hierarchy this call inflates.
		addPreferencesFromResource(R.xml.hiddensettings);

		setVersion();
		setServerData();
		
		setFilesListPref();
		setSendLogPref();
		setMinLogLevel();		
		setCrossLogLevel();
		setEraseAndRestartPref();
		setConSrvrUrl();
		setConSrvrPort();
		setSocialSrvrUrl();		
		setGoogleAnalyticsUa();
	}
	
	// use for all preferences that require erasing files and restarting the app to take effect
	class RestartDialogPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

		/**
		 * Always returns true, so the framework keeps the new value whatever the user picks;
		 * choosing Later leaves the value saved but not yet applied, because only resetAppSettings
		 * brings it into effect.
		 */
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
					
				new AlertDialog.Builder(HiddenSettings.this)
			    .setTitle("Restart Required")
			    .setMessage("For this setting to take effect, the cache has to be erased and the App restarted. Unless this is performed, the app will be in an unstable state.")
			    .setPositiveButton("Do it!", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			            WeFi.App().resetAppSettings();
			        }
			     })
			    .setNegativeButton("Later", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
		            
			        }
			     })
			     .show();
				return true;
		}		
	}

	private void setFilesListPref() {
		Preference filesListPref = getPreferenceManager().findPreference(getString(R.string.files_list));

		filesListPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {			
				// Returning true marks the click as handled.
				HiddenSettings.this.startActivity(new Intent(HiddenSettings.this, FilesListActivity.class));
				return true;
			}
		});
	}
		
	private void setCrossLogLevel() {		
		Preference crossLogLvlPref = getPreferenceManager().findPreference(getString(R.string.prefCrossLogLevelKey));
		
		String lvlSmry = WeFi.App().getString(R.string.prefCrossLogLevelSummary);
		// The summary shows the level read when the screen opened; the change listener does not
		// refresh it, so it stays stale until the screen is recreated.
		String curr = ":" + EnginePrefs.logLvlToString(EnginePrefs.getInstance().getCrossLogLevel());
		
		crossLogLvlPref.setSummary(lvlSmry + curr);
		
		crossLogLvlPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The selected value is passed to EnginePrefs as text, and returning true lets the
				// framework persist it as well.
				EnginePrefs.getInstance().setCrossLogLevel(newValue.toString());
												
				return true;
			}
		});			
	}

	private void setMinLogLevel() {		
		Preference minLogLvlPref = getPreferenceManager().findPreference(getString(R.string.log_level));
		
		String lvlSmry = WeFi.App().getString(R.string.prefLogLevelSummery);
		String curr = ": " + EnginePrefs.currLogLvlToString();
		
		minLogLvlPref.setSummary(lvlSmry + curr);
		
		minLogLvlPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Same pattern as the cross level: EnginePrefs receives the text at once, while
				// the summary keeps the old level.
				EnginePrefs.getInstance().setMinLogLevel(newValue.toString());				
				return true;
			}
		});	
	}

	private void setConSrvrUrl() {		
		Preference conSrvrUrl = getPreferenceManager().findPreference(getString(R.string.con_server_url));
		String curr = EnginePrefs.getInstance().getConnectivityServerUrl();				
		conSrvrUrl.setSummary(curr);						
		conSrvrUrl.setOnPreferenceChangeListener(new RestartDialogPreferenceChangeListener());			
	}	
	
	private void setConSrvrPort() {		
		Preference conSrvrPort = getPreferenceManager().findPreference(getString(R.string.con_server_port));
		// The port is an int and is turned into text only for display.
		String curr = String.valueOf(EnginePrefs.getInstance().getConnectivityServerPort());
		conSrvrPort.setSummary(curr);
		conSrvrPort.setOnPreferenceChangeListener(new RestartDialogPreferenceChangeListener());						
	}
	
	private void setSocialSrvrUrl() {		
		Preference socialSrvrUrl = getPreferenceManager().findPreference(getString(R.string.social_server_url));
		String curr = EnginePrefs.getInstance().getSocialServerUrl();				
		socialSrvrUrl.setSummary(curr);
		socialSrvrUrl.setOnPreferenceChangeListener(new RestartDialogPreferenceChangeListener());							
	}
	
	private void setGoogleAnalyticsUa() {		
		Preference googleUa = getPreferenceManager().findPreference(getString(R.string.google_analytics_ua));
		String curr = EnginePrefs.getInstance().getAnalyticsUa();
		
		googleUa.setSummary(curr);
		
		googleUa.setOnPreferenceChangeListener(new RestartDialogPreferenceChangeListener());							
	}
	
	private void setEraseAndRestartPref() {
		Preference eraseAndRestartPref = getPreferenceManager().findPreference(getString(R.string.erase_and_restart));
		eraseAndRestartPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {			
				// Resets at once, without the confirmation dialog used by the server settings.
				WeFi.App().resetAppSettings();				
				return true;
			}
		});		
	}
	
	private void setSendLogPref() {
		Preference sendLogPref = getPreferenceManager().findPreference(getString(R.string.send_log));
		sendLogPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				try {
					LOG.i("Sending debug log");
					// Any exception is only logged, and true is returned either way, so the click
					// always counts as handled.
					Client2Engine.mailDebugLog(null);
				} catch (Exception e) {
					LOG.e("Err: " + e.getMessage());			
				}
				return true;
			}
		});		
	}
	
	private void setServerData() {
		// Reads the engine's static m_cpBridge, which must already be set when this screen opens;
		// the summary then reads, for example, "cnc=12,cnu=3,cnr=45,os=1".
		long cnc = logic.Engine.m_cpBridge.clientId();
		int cnu = logic.Engine.m_cpBridge.userId();
		long cnr = logic.Engine.m_cpBridge.cnrId();
		int os = logic.Engine.m_cpBridge.getOs();
		String srvrData = "cnc=" + cnc + ",cnu=" + cnu + ",cnr=" + cnr + ",os=" + os;

		Preference serverDataPref = getPreferenceManager().findPreference(getString(R.string.server_data));
		serverDataPref.setSummary(srvrData);

	}

	private void setVersion() {
		Preference wefiVerPref = getPreferenceManager().findPreference(getString(R.string.wefi_ver));
		// Shows the version string from WeFiVersion as this entry's summary.
		wefiVerPref.setSummary(WeFiVersion.weFiVer());		
	}
}
