/*
 * Handles the boot-completed broadcast by reading the start-on-startup flag from EnginePrefs. If
 * the flag is set, it starts EngineService, unless UpgradeManager reports that the EULA is still
 * awaited; in that case it posts a notification that opens WeFiApp instead. If the flag is clear,
 * it quits the app. The notification's delete intent broadcasts CLEAR_EULA_ACT when the user
 * dismisses it.
 */
package com.bratenor.wefi1;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logic.EnginePrefs;
import logic.EngineService;
import logic.LoggerWrapper;
import logic.UpgradeManager;

import util.LogSection;

// Android system calls this when boot is completed 
public class BootBroadcastReceiver extends BroadcastReceiver {
	private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
	
	@Override
	public void onReceive(Context context, Intent intent) {

		EnginePrefs prefs = EnginePrefs.getInstance();
		
		boolean startWeFionStartup =  prefs.getWeFiOnStartup();
		
		LOG.i("BootBroadcastReceiver.onReceive called, startWeFionStartup=" + startWeFionStartup);
		
		Context appCtx = context.getApplicationContext();
		
		if (startWeFionStartup) {
			UpgradeManager upgradeMan = UpgradeManager.getInstance();
			// The engine is not started before the EULA is accepted; the notification is the
			// user's way back into the app.
			if (upgradeMan.awaitingEula()) {
				showNotification(appCtx);
			} else {			
				appCtx.startService( new Intent(appCtx.getApplicationContext(), EngineService.class));
			}
		} else {
			// The receiver runs inside the app's process, so when startup is disabled the app is
			// shut down here.
			WeFi.App().Quit();
		}
	}

	private static final String CLEAR_EULA_ACT = "com.bratenor.wefi1.CLEAR_EULA_ACT";
	
    private void showNotification(Context ctx) {
    	
    	String notifTitle = ctx.getString(R.string.eulaNotifTitle);
    	String notifContent = ctx.getString(R.string.eulaNotifContent);    	
        Notification notification = new Notification(R.drawable.notification_icon_cp, notifTitle, System.currentTimeMillis());
        
        Intent i = new Intent(ctx, WeFiApp.class);        
        // Request code 0 with no flags means a later call with an equal intent gets the same
        // PendingIntent back.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, i, 0);
        
        notification.setLatestEventInfo(ctx, notifTitle, notifContent, contentIntent);        
        notification.deleteIntent = PendingIntent.getBroadcast(ctx, 0, new Intent(CLEAR_EULA_ACT), 0);
        
        final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);        
        // The app_name resource id doubles as the notification id, so posting again replaces the
        // earlier notification instead of adding a second one.
        nm.notify(R.string.app_name, notification);        
    }		
}
