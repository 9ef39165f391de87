/*
 * Posts and cancels two status-bar notifications: connection progress under id R.string.app_name,
 * and captive portal under CP_NOTIF_ID. The public show methods choose icon and text from
 * EnginePrefs and funnel into showConnectNotif, which posts only while Wi-Fi is on.
 * m_connectNotifShown records whether a connected or mapping notification is up, so
 * cpNotifCheckAndShow adds no captive notification on top of it.
 */
package logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bratenor.core.AccessPointItf;
import com.bratenor.wefi1.R;
import com.bratenor.wefi1.SpotsListView;
import com.bratenor.wefi1.WeFi;
import com.bratenor.wefi1.WeFiApp;

import sdk.Client2Engine;

import util.LogSection;

public class NotifMan
{
	/**
	 * Separate id from R.string.app_name, so the captive notification and the connection
	 * notification can be shown and cancelled independently.
	 */
	private static final int CP_NOTIF_ID = 0;
	protected final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.NotifMan);
	private boolean m_connectNotifShown;
	private static final String MAPPING_NOTIFICATION_TITLE = WeFi.App().getString(R.string.mapping_notification_title);
    private static final String MAPPING_STATUS_BAR_TICKER = WeFi.App().getString(R.string.mapping_notification_ticker);
	
	public void showSearchingNotif()
	{
		// With detailed notifications off this leaves any current notification in place, whereas
		// the other progress methods remove it.
		if(EnginePrefs.getInstance().detailedNotifs())
		{
			String ticker = "";
			String title;
			int icon;
			if(EnginePrefs.getInstance().autoCon())
			{
				title = "Searching...";
				icon = R.drawable.notification_icon_searching;
			}
			else
			{
				title = "Auto-Connect is turned off";
				icon = R.drawable.notification_icon_disabled;
			}
			
	        showConnectNotif(icon, ticker, title);
		}
	}
		
	public void showtryintToConnectNotif(String ssid)
	{
		if(EnginePrefs.getInstance().detailedNotifs())
		{
			String ticker = ssid;
			String title = String.format("Connecting to %s", ssid);
			
	        showConnectNotif(R.drawable.notification_icon_associating, ticker, title);
		}
		else
		{
			removeConnectNotif();
		}
	}
		
	public void showAssociatedNotif(String ssid)
	{
		if(EnginePrefs.getInstance().detailedNotifs())
		{
			String ticker = "";
			String title = String.format("Getting IP for %s", ssid);
			
	        showConnectNotif(R.drawable.notification_icon_getip, ticker, title);
		}
		else
		{
			removeConnectNotif();
		}
	}
		
	public void showInetTestNotif(String ssid)
	{
		if(EnginePrefs.getInstance().detailedNotifs())
		{
			String ticker = "";
			String title = String.format("Verifying Internet %s", ssid);
			
	        showConnectNotif(R.drawable.notification_icon_verifying, ticker, title);
		}
		else
		{
			removeConnectNotif();
		}
	}
	
	public void showconnectSuccessNotif(String ssid)
	{
		removeCpNotif();
	    // A conIconNotif value of 2 suppresses the connected notification and cancels the current
	    // one.
	    if (EnginePrefs.getInstance().conIconNotif() != 2)
	    {
	        String ticker = "";
			String title = String.format("Connected to %s", ssid);
			
			showConnectNotif(R.drawable.notification_icon_connected, ticker, title, null, true /* connectNotif */, false /* isCP */);
			
			m_connectNotifShown = true;
	    }
	    else
	    {
	        removeConnectNotif();
	    }
	}
	
	public void cpNotifCheckAndShow()
	{
	
 		int totalCpAp = Engine.m_apListMan.getApNumByFilter(SpotsFilterType.CAPTIVE);
 		LOG.i("cpNotifCheckAndShow called, m_connectNotifShown=" + m_connectNotifShown, ", totalCpAp=" + totalCpAp);
 		
 		// Shows only when the AP list has at least one captive AP and no connected notification is
 		// up. Otherwise any captive notification is cancelled.
 		if (totalCpAp > 0 && m_connectNotifShown == false)
 		{
	        String ticker = "";
			String title = WeFi.App().getString(R.string.connect2cpNotifTitle);
			String content = WeFi.App().getString(R.string.connect2cpNotifContent);
	        showConnectNotif(R.drawable.notification_icon_cp, ticker, title, content, true, true);
	        LOG.i("cpNotifCheckAndShow - raised cp notif");
 		}
 		else
 			removeCpNotif();
 		
	}
	
	/**
	 * Shows the mapping notification for the active access point, replacing the cp notification.
	 */
	public void showMappingNotificationIcon()
	{
	    removeCpNotif();
	    if (EnginePrefs.getInstance().conIconNotif() != 2)
        {
	        String ticker = MAPPING_STATUS_BAR_TICKER;
	        String title = MAPPING_NOTIFICATION_TITLE;
	        AccessPointItf ap = Engine.m_apListMan.getActiveAp();
            // With no active AP nothing is posted, and any existing connection notification and
            // m_connectNotifShown stay as they were.
            if (ap != null)
            {
                String contentText = String.format("Connected to %s (WeFi)", ap.GetSsid().toString());
                if (EnginePrefs.getInstance().playSound())
                  Engine.m_soundMan.play(SoundManager.Sound.MAPPING);    
                showConnectNotif(R.drawable.notification_icon_question, ticker, title, 
                     contentText, true /* connectNotif */, false /* isCP */);
                
                m_connectNotifShown = true;
            }
        }
	    else
	    {
	        removeConnectNotif();
	    }
	}
	
	public void removeConnectNotif()
	{
		// The string resource id doubles as the notification id, matching the id showConnectNotif
		// posts non-captive notifications under.
		removeNotif(R.string.app_name);
		m_connectNotifShown = false;
	}
	
	public void removeCpNotif()
	{
		removeNotif(CP_NOTIF_ID);
	}
	
	public void removeAllNotifs()
	{
		removeConnectNotif();
		removeCpNotif();
	}
	
	/**
	 * Failures to cancel are reported through Client2Engine.crashReport and not rethrown.
	 */
	private void removeNotif(int id)
	{
		NotificationManager mNM = (NotificationManager) WeFi.App().getSystemService(Context.NOTIFICATION_SERVICE);
	    try
	    {
	    	mNM.cancel(id);
	    }
	    catch(Exception e)
	    {
	    	Client2Engine.crashReport(e);
	    }
	}
	
	/**
	 * Used for progress notifications: connectNotif is false, so they are always ongoing and not
	 * clearable, with version text as content.
	 */
	private void showConnectNotif(int iconId, String tickerText, String contextText)
	{
		showConnectNotif(iconId, tickerText, contextText, null, false /* connectNotif */, false /* isCP */); 
	}
	
	private void showConnectNotif(int iconId, String tickerText, String titleText, String contentText,
	        boolean connectNotif, boolean isCp)
	{	
	    // When Wi-Fi is off nothing is posted, and the previous notification is not cancelled
	    // here.
	    if (Engine.wifiCmds().isOn())
        {
	        if (contentText == null)
	            contentText = String.format("WeFi v%s", Client2Engine.weFiVer());
			Notification notification = new Notification(iconId, tickerText, System.currentTimeMillis());
			// Only a connected-type notification with conIconNotif equal to 1 is auto-cancelled on
			// tap. Every other case is ongoing and not clearable.
			if (!connectNotif || (EnginePrefs.getInstance().conIconNotif() != 1))
				notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			else
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			Intent intent;
	        // Tapping the captive notification opens SpotsListView, and every other notification
	        // opens WeFiApp.
	        if(isCp){
    	    	intent = new Intent(WeFi.App(), SpotsListView.class);
    	    }
    	    else
    	    {
    		    intent = new Intent(WeFi.App(), WeFiApp.class);
    	    }
			PendingIntent contentIntent = PendingIntent.getActivity(WeFi.App(), 0, intent, 0);
			notification.setLatestEventInfo(WeFi.App(), titleText,contentText, contentIntent);     
			NotificationManager mNM = (NotificationManager)WeFi. App().getSystemService(Context.NOTIFICATION_SERVICE);
			try
			{
				// Posting with a fixed id replaces the earlier notification of the same kind
				// instead of stacking a new one.
				if(isCp)
			    	mNM.notify(CP_NOTIF_ID, notification);
				else
					mNM.notify(R.string.app_name, notification);
			}
			catch(Exception e)
		    {
				Client2Engine.crashReport(e);
		    }
        }
	}
	
}
