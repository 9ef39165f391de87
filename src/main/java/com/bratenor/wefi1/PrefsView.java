/*
 * Shows the app's settings screen from an XML preference resource and keeps the engine's
 * notification settings in step with what the user picks. Setup in onCreate wires a
 * Wi-Fi-on-standby item that opens system settings, a sign-out item whose state follows the user's
 * guest status, and a shared-preference listener. Changes to the internet-notification list are
 * copied into EnginePrefs and decide whether the connection-notification checkbox is usable.
 * onResume and onPause report display start and stop to an ActivityTracker.
 */
package com.bratenor.wefi1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import logic.Engine;
import logic.EnginePrefs;

import sdk.Client2Engine;

@SuppressWarnings("deprecation")
//****************************************************************************
public class PrefsView extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private Resources m_rsc; 
	private EnginePrefs m_enginePrefs;
	/**
	 * Cached in onCreate; enabled or disabled according to the internet-notification value.
	 */
	private	CheckBoxPreference m_conNotifPref;
	private ActivityTracker m_tracker;
	
	@Override
	public void onCreate (Bundle savedInstanceState) 
	{
		super.onCreate (savedInstanceState);
		m_rsc = getApplicationContext().getResources(); 
		m_enginePrefs = EnginePrefs.getInstance ();
		m_tracker =	new ActivityTracker(this);
		// If any setup step throws, the remaining steps are skipped and only a crash report is
		// sent.
		try{
			addPreferencesFromResource (R.xml.preferences);
			setFbSignoutOption();
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			m_conNotifPref = (CheckBoxPreference)getPreferenceManager().findPreference(getResources().getString (R.string.con_notif_checkbox));
			setUpWiFiOnStandbyPref();
			String inetKey = getResources().getString(R.string.inet_notif);
			// A missing value defaults to "2", the same case that disables the checkbox in
			// setConIconEnableState, so the first display agrees with later changes.
			if(PreferenceManager.getDefaultSharedPreferences(this).getString(inetKey, "2").equals("2"))
				m_conNotifPref.setEnabled(false);
			}
		catch (Exception ex)
        {
        	Client2Engine.crashReport (ex);
        }
	}
	//****************************************************************************
	private void setUpWiFiOnStandbyPref()
	{
		Preference wifiDuringStandby = findPreference(getResources().getString(R.string.standby));
		wifiDuringStandby.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Tries three settings screens, most specific first, and stops at the first one
				// that launches. The click counts as handled unless all three fail.
				if(!openSettings(Settings.ACTION_WIFI_IP_SETTINGS, R.string.wifiOnStandby_IP_SETTINGS_ToastText))
					if(!openSettings(Settings.ACTION_WIFI_SETTINGS, R.string.wifiOnStandby_WIFI_SETTINGS_ToastText))
						if(!openSettings(Settings.ACTION_WIRELESS_SETTINGS, R.string.wifiOnStandby_WIRELESS_SETTINGS_ToastText))
						   return false;
				return true;
			}
			
			// Returns true only if startActivity did not throw. The toast text is chosen to match
			// the screen actually opened.
			private boolean openSettings(String action, int msg)
			{
				try{
					startActivity(new Intent(action));
				 	Toast t = Toast.makeText(PrefsView.this, msg, Toast.LENGTH_LONG);
			    	t.show();
				}
				catch(Exception e)
				{
					Engine.debugReport(e);
					return false;
				}
				return true;
			}
		});
	}
	//****************************************************************************
	private void setFbSignoutOption()
    {
    	String signoutKey = getResources().getString(R.string.signout_fb_key); 
    	Preference signinPref = findPreference(signoutKey);
    	// A non-guest gets an active sign-out item. Clicking it marks the user as guest and
    	// rebuilds the item. A guest sees the same title and summary, but the item is disabled.
    	if(!Engine.m_cpBridge.isUserGuest())
    	     {
    	    	signinPref.setEnabled(true);
    	    	signinPref.setTitle(R.string.signoutTitle);
    	    	signinPref.setSummary(R.string.signoutMessage);
    	    	signinPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
        		{
        			@Override
        			public boolean onPreferenceClick(Preference preference)
        			  {
        				Engine.m_cpBridge.setUserAsGuest();
        				// Re-running this method updates the item to match the guest status that
        				// was just set.
        				setFbSignoutOption();
        				return true;
        			   }
        		});
    	        }
    	else
    	     {
    	    	signinPref.setEnabled(false);
    	    	signinPref.setTitle(R.string.signoutTitle);
    	    	signinPref.setSummary(R.string.signoutMessage);
    	     }
    }
	//****************************************************************************
	@Override
	public void onStart()
	{
		super.onStart();
	}
	//****************************************************************************
	protected void onResume() 
	{
		super.onResume();
		// Paired with trackStopDisplaying in onPause, so the tracker counts only the time the
		// screen is in the foreground.
		m_tracker.trackStartDisplaying();
	}
	//****************************************************************************
    protected void onPause() 
    {
        super.onPause();
        m_tracker.trackStopDisplaying();
    }
	//****************************************************************************
	@Override
	public void onStop() 
	{
		super.onStop();
	}
	//****************************************************************************
    @Override
    public void onDestroy() 
    {
    	super.onDestroy();
    }
    //****************************************************************************
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
    {
		// Only two keys are handled here; changes to any other preference are ignored.
		if(key.equals(m_rsc.getString(R.string.inet_notif))) 
		{
			// Falls back to the engine's current value if the key has no stored string.
			m_enginePrefs.setCurInetNotif(prefs.getString(key, m_enginePrefs.getCurInetNotif()));
			setConIconEnableState(prefs);
		}
		else if(key.equals(m_rsc.getString(R.string.con_notif_checkbox)))
			setDisplayConState(prefs.getBoolean(key, false));
    }
    //****************************************************************************
    private void displayNotificationIconNow()
    {
    	if(Engine.wifiCmds().isConnected())
        {
    		String ssid = Engine.wifiCmds().getConnectedSSID();
    		Engine.m_notifMan.showconnectSuccessNotif(ssid);
        }
    }
    //****************************************************************************
    private void setDisplayConState(boolean value)
    {
    	// Acts only while Wi-Fi is not connected. When connected, the checkbox change leaves the
    	// notification alone.
    	if(!Engine.wifiCmds().isConnected())
    	{
	    	if(value) 
				Client2Engine.activateStateNotification();
			else 
				Engine.m_notifMan.removeConnectNotif();
    	}
    }
    //****************************************************************************
    private void setConIconEnableState(SharedPreferences prefs)
    {
		String inetValue = prefs.getString(getResources().getString(R.string.inet_notif), "2");
		// A stored value that is not numeric makes parseInt throw NumberFormatException.
		Integer x = Integer.parseInt(inetValue);
		switch(x)
		{
			// For values 0 and 1, the success notification is shown if Wi-Fi is connected, and the
			// checkbox is enabled. The detailed-notification setting is then applied, which only
			// has an effect while disconnected.
			case 0: case 1:
					displayNotificationIconNow();
					m_conNotifPref.setEnabled(true);
					setDisplayConState(m_enginePrefs.detailedNotifs());
					break;
			// For value 2, any connection notification is removed and the checkbox is greyed out.
			case 2: 	Engine.m_notifMan.removeConnectNotif (); 
						m_conNotifPref.setEnabled(false);
					break;
			// Any other number leaves the notification and the checkbox unchanged.
			default: break;
		}
    }
    //****************************************************************************
}
//****************************************************************************
//****************************************************************************
