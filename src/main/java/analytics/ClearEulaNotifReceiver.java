/*
 * Records an EULA-notification-cleared analytics event whenever this receiver gets a broadcast.
 */
package analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ClearEulaNotifReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AnalyticsManager.getInstance().trackEventEulaNotifCleared();
	}

}
