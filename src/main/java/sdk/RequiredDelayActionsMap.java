/*
 * Keeps one RequiredDelayActionInfo per action, each with a 600 ms minimum gap. beforeActivating
 * blocks until the gap since the last stamp has passed, and that sleep also restamps the entry.
 * setLastUse stamps the current uptime, and spacing is measured from whichever call last stamped
 * the entry.
 */
package sdk;

import android.os.SystemClock;

import com.bratenor.sdk.util.SdkLog;

import java.util.EnumMap;

public class RequiredDelayActionsMap {

	private EnumMap<RequiredDelayActions, RequiredDelayActionInfo> m_timedActionsMap;
	
	public RequiredDelayActionsMap()
	{
		m_timedActionsMap = new EnumMap<RequiredDelayActions, RequiredDelayActionInfo>(RequiredDelayActions.class);
		
		RequiredDelayActionInfo inf = new RequiredDelayActionInfo(); 
		// Minimum gap of 600 uptime milliseconds.
		inf.setMinimumTimeAllowed(600);
		m_timedActionsMap.put(RequiredDelayActions.WIFI_ON_OFF, inf);
		
		RequiredDelayActionInfo inf1 = new RequiredDelayActionInfo(); 
		inf1.setMinimumTimeAllowed(600);
		m_timedActionsMap.put(RequiredDelayActions.REFRESH, inf1);		
	}
	
	public void beforeActivating(RequiredDelayActions actn)
	{
		// The constructor adds an entry for every enum constant, so this lookup is never null.
		RequiredDelayActionInfo inf = m_timedActionsMap.get(actn);
		
		if(inf.sleepNeeded())
		{
			SdkLog.Log("Sleeping before action "+actn);
			inf.sleepRequiredTime();
		}
		
	}
	
	public void setLastUse(RequiredDelayActions actn)
	{
		RequiredDelayActionInfo inf = m_timedActionsMap.get(actn);
		inf.setLastActivationMillis(SystemClock.uptimeMillis());
		SdkLog.Log("New time for "+actn+" = "+inf.getLastActivationMillis());
	}
}
