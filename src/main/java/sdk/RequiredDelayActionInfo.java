/*
 * Tracks when an action last ran and the minimum gap in uptime milliseconds before it may run
 * again. sleepRequiredTime blocks the caller for whatever remains of the gap and then restamps the
 * activation time. Uptime excludes deep sleep, so time spent asleep does not count toward the gap.
 */
package sdk;

import android.os.SystemClock;

import com.bratenor.sdk.util.SdkLog;

public class RequiredDelayActionInfo {
 	private long m_lastActivationMillis;
 	private long m_minimumTimeAllowed;
 	
 	public void setLastActivationMillis(long lastActivationMillis) {
		this.m_lastActivationMillis = lastActivationMillis;
	}
	public long getLastActivationMillis() {
		return m_lastActivationMillis;
	}
	public void setMinimumTimeAllowed(long minimumTimeAllowed) {
		this.m_minimumTimeAllowed = minimumTimeAllowed;
	}
	public long getMinimumTimeAllowed() {
		return m_minimumTimeAllowed;
	}
	
	public boolean sleepNeeded()
	{
		long now = SystemClock.uptimeMillis(); 
		// For example, with a gap of 600, a last stamp of 10000 and now at 10400, this returns
		// true and sleepRequiredTime sleeps 200; equality also counts, with a sleep of 0.
		return now - m_lastActivationMillis <= m_minimumTimeAllowed;
	}

	public void sleepRequiredTime()
	{
		long now = SystemClock.uptimeMillis();
		long diff = now - m_lastActivationMillis;
		if(diff <= m_minimumTimeAllowed) {
			long sleepTime = m_minimumTimeAllowed - diff;
			try {
				SdkLog.Log("Sleeping "+ sleepTime +" before action");
				Thread.sleep(sleepTime);
			} catch (Exception e) {
				SdkLog.Log("Sleep interrupted");
			}
		}
		m_lastActivationMillis = SystemClock.uptimeMillis();
	}
 }
