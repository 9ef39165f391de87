/*
 * Handles the Play Store install-referrer broadcast. It forwards the broadcast to the Google
 * Analytics receiver, parses the campaign and channel IDs from the referrer query string into
 * EnginePrefs, then tracks an install or upgrade event and requests an immediate dispatch.
 */
package analytics;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.apps.analytics.AnalyticsReceiver;

import java.util.HashMap;

import logic.EnginePrefs;
import logic.LoggerWrapper;

import util.LogSection;
import util.PoolExecutor;
import util.WeFiBroadcastReceiver;

public class ReferrerReceiver extends WeFiBroadcastReceiver {
	
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger( LogSection.Analytics );
	
	private AnalyticsReceiver m_analyticsReceiver;
	
	private static final String REFERRER_KEY = "referrer";
		
	private static final String CAMPAIGN = "utm_campaign";
	private static final String MEDIUM = "utm_medium";
	private static final String SOURCE = "utm_source";
	
	private static final String CAMPAIGN_ID = "utm_content";
	private static final String CHANNEL_ID = "utm_term";
	
	public ReferrerReceiver(){
		// Registers for the Play Store install-referrer action and hands work to the global pool.
		super( "com.android.vending.INSTALL_REFERRER", PoolExecutor.GLOBAL_TASKS );
		m_analyticsReceiver = new AnalyticsReceiver();
	}

	@Override
	public void inReceive(Context context, Intent intent) {
		try{
			LOG.i( "Started ReferrerReceiver.onReceive" );

			// Leverage the Analytics onReceive function to ping Google.
			try { m_analyticsReceiver.onReceive(context, intent); } catch (Exception e){}
			
			// For example, "utm_source=a&utm_medium=b&utm_campaign=c&utm_content=5&utm_term=7"
			// yields campaign 5 and channel 7.
			HashMap<String,String> flagsMap = parseReferrerStr(intent.getStringExtra( REFERRER_KEY ));
			// A null map, a missing key or a non-numeric value throws; the outer catch only logs
			// it, so no prefs are written and no event is tracked.
			int campaignID = Integer.parseInt( flagsMap.get( CAMPAIGN_ID ) );
			int channelID = Integer.parseInt( flagsMap.get( CHANNEL_ID ) );
			
			LOG.i( "CampaignID=", new Integer( campaignID ), " ChannelID=", new Integer( channelID ) );
			
			EnginePrefs prefs = EnginePrefs.getInstance();
			prefs.setCampaginID(campaignID);
			prefs.setChannelID(channelID);
			
			AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
			// isUpgrade selects which of the two once-only events is sent.
			if( prefs.isUpgrade() ) analyticsManager.trackUpgradeEvent();
				else analyticsManager.trackInstallEvent();
			
			// Forces a dispatch so the hit is sent now instead of waiting.
			analyticsManager.SendEventsNow();
		} catch( Exception e ){
			LOG.e(Log.getStackTraceString(e));
		}
	}
	
	private HashMap<String, String> parseReferrerStr(String referrerString) {
		boolean validCampaign = true;
		String[] flags = referrerString.split( "&" );
		HashMap<String, String> flagsMap = new HashMap<String,String> ();
		
		for (int i = 0; i < flags.length; i++){
			String[] flag = flags[i].split("=");
			// "a=b=c" splits into three parts and "a=" into one, so either one rejects the whole
			// string.
			if (flag.length != 2){
				validCampaign = false;
				break;
			}
			flagsMap.put(flag[0], flag[1]);
		}
		
		// Only these three utm keys are required; utm_content and utm_term are checked later, by
		// parseInt.
		if (validCampaign){
			if (flagsMap.get( CAMPAIGN )    == null ||
				flagsMap.get( MEDIUM )      == null ||
				flagsMap.get( SOURCE )		== null ){
					validCampaign = false;
			}
		}
		
		return validCampaign ? flagsMap : null;
	}

}
