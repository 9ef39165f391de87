package com.bratenor.dtct;

import com.bratenor.conf.wrap.WfVerificationSiteItf;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * OpenService detection interface
 * 
 *  To detect if we have open service and if we are in Captive state 
 *  User have to call Start(...) to start the detection, and the callback function
 *  will be called on finish. 
 *
 */
public interface ServiceDetectorItf extends WfUnknownItf
{
	/**
	 * Start open service detection
	 * @param timeoutMili - overall timeout for waiting for ending the startup detection and response from portal
	 * @param wisprTimeoutMilli - timeout for getting WISPr data
	 * @param opaque - generic context class, that will be passed-through to the callback 
	 * @throws WfException
	 */
	public void	Start(int timeoutMili, int wisprTimeoutMilli, Object opaque) throws WfException;
	
	/**
	 * Cancel service detection
	 */
	public void Cancel();
	
	/**
	 * On configuration change update verification sites.
	 * @param lst
	 */
	public void OnConfigurationChange(ArrayList<WfVerificationSiteItf> lst);
}
