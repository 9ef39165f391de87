/*
 * Lazily created singleton over Prefs for the client's own settings. It stores the Wi-Fi turn-on
 * choice as the text of an int code under the wifi_on_startup key, and it reads the web_debug
 * flag. Both directions of the choice use the same 0/1/2 codes, and exceptions go to
 * Engine.crashReport.
 */
package com.bratenor.wefi1;

import android.content.Context;

import logic.Engine;
import logic.LoggerWrapper;

import util.LogSection;
import util.Prefs;

public class ClientPrefs {
	private final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
	private static final String TURN_WIFI_ON_DEFAULT_SETTING = "1";
	private static final boolean WEB_DEBUG_DEFAULT = false;
	private final Prefs m_prefs;
	private final Context m_ctx;
	
	private ClientPrefs(Context ctx) {
		m_prefs = Prefs.getInstance(ctx);
		m_ctx = ctx;
		LOG.i("ClientPrefs instance created");
	}
	private static ClientPrefs m_unique; 
	public static ClientPrefs getInstance() {
		if (m_unique == null)
			m_unique = new ClientPrefs(WeFi.App());
		return m_unique;
	}
	
	/**
	 * Stores AlwaysTurnOn as "0", AskForConfirm as "1" and NeverTurnOn as "2"; the reader below
	 * must keep the same mapping.
	 */
	public void turnWiFiOnPref(TurnWiFiOnPref turnWiFiOnPref) {
		try {
			int defValue = 1;
			switch (turnWiFiOnPref){
			case AlwaysTurnOn:
				defValue = 0;
			break;
			case AskForConfirm:
				defValue = 1;
			break;
			case NeverTurnOn:
				defValue = 2;
			break;
			default:
			break;
			}
			m_prefs.setString(
					WeFi.App().getResources().getString(R.string.wifi_on_startup),String.valueOf(defValue)); 
		} catch (Exception e) {
			Engine.crashReport(e);
		}
	}
	/**
	 * An absent key reads as "1", which gives AskForConfirm. Any other number also gives
	 * AskForConfirm. A non-numeric value such as "x" makes parseInt throw, is reported, and gives
	 * AskForConfirm too.
	 */
	public TurnWiFiOnPref turnWiFiOnPref() {
		TurnWiFiOnPref pref;
		try {
			String turnOn = m_prefs.getString(WeFi.App().getResources().getString(R.string.wifi_on_startup), TURN_WIFI_ON_DEFAULT_SETTING);
			switch (Integer.parseInt(turnOn)){
			case 0:
				pref = TurnWiFiOnPref.AlwaysTurnOn;
			break;
			case 1:
				pref = TurnWiFiOnPref.AskForConfirm;
			break;
			case 2:
				pref = TurnWiFiOnPref.NeverTurnOn;
			break;
			default:
				pref = TurnWiFiOnPref.AskForConfirm;
			break;
			}
		} catch (Exception e) {
			Engine.crashReport(e);
			pref = TurnWiFiOnPref.AskForConfirm;
		}
		return pref;
			
	}

	public boolean webDebug() {
		return m_prefs.getBoolean(m_ctx.getString(R.string.web_debug), WEB_DEBUG_DEFAULT);
	}
}
