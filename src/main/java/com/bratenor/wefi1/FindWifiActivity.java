/*
 * Web view screen that loads the social server's /ctlClient/ page, with the query taken from the
 * urlSuffix extra. On creation, if Wi-Fi is on, the engine is not connected and auto mode is
 * active, it puts the engine into manual mode. On pause it asks for auto-connect again.
 */
package com.bratenor.wefi1;

import android.os.Bundle;

import com.bratenor.sdk.common.WeFiConnectionState;

import logic.EnginePrefs;
import logic.EngineService;
import logic.EngineState;

import sdk.Client2Engine;

public class FindWifiActivity extends WebViewActivity {
	
	protected static final String INTENT_EXTRA_URL_SUFFIX = "urlSuffix";	
	private String m_urlSuffix;
	private boolean m_restoreAutomaticMode;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	
		disableCurrentApSearchMode();
		m_urlSuffix = getIntent().getStringExtra(INTENT_EXTRA_URL_SUFFIX);
	}
		
	@Override
	public void onPause() {
		super.onPause();
        restorePreviousApSearchMode();
	}

	private void disableCurrentApSearchMode() {
		EngineState state = EngineService.engineState();
		
		boolean connected = state == EngineState.EngineConnected;
		boolean wifiOn = WeFiActivity.getState() != null && WeFiActivity.getState().getWeFiConnectionState() != WeFiConnectionState.WIFI_OFF;
		// The flag records that this screen itself turned auto mode off, so onPause only
		// re-enables what was disabled here.
		if (wifiOn && !connected && WeFiActivity.getState().getAutoMode()) {
			m_restoreAutomaticMode = true;
			Client2Engine.setManualMode();				
		}
	}

	private void restorePreviousApSearchMode() {
		if (m_restoreAutomaticMode)
			Client2Engine.autoConnect();					
	}

	@Override
	protected void openBrowser() {
		try {
			String url = prepareUrl();		    				
			webView.loadUrl(url);
		} catch(Exception e) {
			Client2Engine.crashReport(e);			
		}
	}

	@Override
	protected String prepareUrl() {
		String socialSrvrUrl = EnginePrefs.getInstance().getSocialServerUrl();
		// If the extra is absent, string concatenation appends the text "null" after the "?".
		String url = socialSrvrUrl + "/ctlClient/?" + m_urlSuffix;
		return url;
	}	
}
