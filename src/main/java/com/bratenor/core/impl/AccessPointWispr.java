/*
 * Holds the WISPr details of one access point: network ID, logoff URL, a credentials-known flag
 * and an optional WispInfoReq report. SetLocallyMeasuredDetails creates the report on its first
 * call and reuses it afterwards, while SetNetworkId only updates a report that already exists.
 * Duplicate copies the fields and builds its own report with the same values. After
 * NullifyReportToServer, the next SetLocallyMeasuredDetails starts a fresh report.
 */
package com.bratenor.core.impl;

import com.bratenor.core.AccessPointWisprItf;
import com.bratenor.dtct.TWisprProxyValues;

import wefi.cl.WispInfoReq;

/**
 * WISPr details of an access point
 */
public class AccessPointWispr implements AccessPointWisprItf
{
	/**********************************************************************************/
	/* Implementation                                                                 */
	/**********************************************************************************/
	private String mNetworkId = null;
	private String mLogOffUrl = null;
	private boolean mCredentialsKnown = false;
	/**
	 * Null until SetLocallyMeasuredDetails runs, and again after NullifyReportToServer, so
	 * GetReportToServer may return null.
	 */
	private WispInfoReq mReportToServer = null;

	/**********************************************************************************/
	/* Construction                                                                   */
	/**********************************************************************************/

	/*!
	 * Factory
	 */
	public static AccessPointWispr Create()
	{
		AccessPointWispr self = new AccessPointWispr();
		return self;
	}

	/*!
	 * C'tor
	 */
	private AccessPointWispr()
	{}

	/**********************************************************************************/
	/* Operations                                                                     */
	/**********************************************************************************/

	/*!
	 * Sets the network ID, also in the report to the server if there is one
	 * 
	 * @param networkId - network ID, null is stored as ""
	 */
	public void SetNetworkId(String networkId)
	{
		mNetworkId = networkId;
		// A null argument is stored as "", so an existing report receives "" rather than null.
		if (mNetworkId == null)
		 {mNetworkId = "";}
		if (mReportToServer != null)
		 {mReportToServer.setNetworkId(mNetworkId);}
	}
	
	/*!
	 * @return network ID or "" if none
	 */
	@Override
	public String GetNetworkId()
	{
		// The field can still be null before any setter runs, or after SetLocallyMeasuredDetails
		// is given a null network ID, because that method stores its argument unchanged.
		return mNetworkId == null ? "" : mNetworkId;
	}

	/*!
	 * @return logoff URL or "" if none
	 */
	@Override
	public String GetLogoffUrl()
	{
		return mLogOffUrl == null ? "" : mLogOffUrl;
	}

	/*!
	 */
	public void SetCredentialsKnown(boolean value)
	{mCredentialsKnown = value;}

	/*!
 	*/
	public boolean AreCredentialsKnown()
	{return mCredentialsKnown;}

	/*!
	 */
	public WispInfoReq GetReportToServer()
	{
		return mReportToServer;
	}

	/*!
	* Update locally measured details
	* @param networkId details
	* @param locName details 
	* @param loginUrl details 
	* @param abortLoginUrl details 
	* @param proxy details 
	* @param logOffUrl details 
	*/
	public void SetLocallyMeasuredDetails(String networkId,
	                                      String locName,
	                                      String loginUrl,
	                                      String abortLoginUrl,
	                                      TWisprProxyValues proxy,
	                                      String logOffUrl)
	{
		mNetworkId = networkId;
		mLogOffUrl = logOffUrl;
		WispInfoReq rpt;
		// Reusing the existing report keeps a single object, so a reference taken earlier from
		// GetReportToServer sees the new values.
		if (mReportToServer == null)
		 {rpt = new WispInfoReq();}
		else
		 {rpt = mReportToServer;}

		rpt.setAbortLoginUrl(abortLoginUrl);
		rpt.setLocName(locName);
		rpt.setLoginUrl(loginUrl);

		rpt.setLogOffUrl(logOffUrl);
		rpt.setNetworkId(networkId);
		// proxy is dereferenced here, so a null proxy throws NullPointerException after the other
		// report fields are already set but before mReportToServer is assigned.
		rpt.setProxy(proxy.FromEnumToInt());
		mReportToServer = rpt;
	}

	/*!
	 */
	public AccessPointWispr Duplicate()
	{
		AccessPointWispr clone = new AccessPointWispr();
		clone.mNetworkId = mNetworkId;
		clone.mLogOffUrl = mLogOffUrl;

		clone.mCredentialsKnown = mCredentialsKnown;

		if (mReportToServer != null)
		{
			// Each field is copied into a new request, so the clone and the original never share
			// one report object.
			WispInfoReq cloneReq = new WispInfoReq();
			WispInfoReq thisReq = mReportToServer;
			cloneReq.setAbortLoginUrl(thisReq.getAbortLoginUrl());
			cloneReq.setLocName(thisReq.getLocName());
			cloneReq.setLoginUrl(thisReq.getLoginUrl());
			cloneReq.setLogOffUrl(thisReq.getLogOffUrl());
			cloneReq.setNetworkId(thisReq.getNetworkId());
			cloneReq.setProxy(thisReq.getProxy());
			clone.mReportToServer = cloneReq;
		}
		return clone;
	}

	public void NullifyReportToServer() {mReportToServer = null;}
}
