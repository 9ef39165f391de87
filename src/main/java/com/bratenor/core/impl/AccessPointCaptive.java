package com.bratenor.core.impl;

import com.bratenor.core.AccessPointWisprItf;
import com.bratenor.dtct.TWisprProxyValues;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.types.hes.TCaptiveProtocolType;

import wefi.cl.CaptiveReq;
import wefi.cl.WispInfoReq;

/**
 * Captive portal information. include all information relevant to access point
 * @see AccessPoint
 */
class AccessPointCaptive implements WfUnknownItf{
	private TCaptiveLoginType mLoginType = TCaptiveLoginType.CLT_UNKNOWN;//measured or returned by server
	private TCaptiveProtocolType mProtocolType = TCaptiveProtocolType.CPT_UNKNOWN;//measured or returned by server
	private TCaptivePayType mPayType = TCaptivePayType.PYT_UNKNOWN;//measured or returned by server
	/**
	 * Invariant: mWispr is non-null exactly when mProtocolType is CPT_WISPR. SetWispr keeps the
	 * two in step, and Duplicate copies both.
	 */
	private AccessPointWispr mWispr = null;//holds WISPr related stuff, non null if protocol is WISPr
	//if measured locally, only for locally measured data.
	private CaptiveReq mReportToServer = null;
	
	public static AccessPointCaptive Create(){
		AccessPointCaptive self = new AccessPointCaptive();
		return self;
	}
	private AccessPointCaptive(){
	}


	/**
	 * set locally measured values: Captive Login type and Captive redirect to point to reconstruct this
	 * info when sending this external ds policy server
	 * @param loginType
	 * @param redirectLinkDomain
	 * @param redirectLinkParam
	 */
	public void SetLocallyMeasuredCaptiveDetails(TCaptiveLoginType loginType, String redirectLinkDomain, String redirectLinkParam){
		// loginType must be non-null, since FromEnumToInt is called on it below.
		SetLoginType(loginType);
		// The first local measurement creates the report with default fields.
		CaptiveReq report = GetReportToServerOrCreateIt();
		report.setLoginType(loginType.FromEnumToInt());
		report.setRedirectlinkDomain(redirectLinkDomain);
		report.setRedirectlinkParam(redirectLinkParam);
	}
	/**
	 * set locally measured WISPr: NetworkID and initial redirect to point to reconstruct this
	 * info when sending this external ds policy server
	 * @param networkId
	 * @param locName
	 * @param loginUrl
	 * @param abortLoginUrl
	 * @param proxy
	 * @param logOffUrl
	 */
	public void SetLocallyMeasuredWisprDetails(String networkId, String locName, String loginUrl, String abortLoginUrl, TWisprProxyValues proxy, String logOffUrl){
		// Makes sure the captive report exists whenever WISPr details are measured locally; the
		// returned report is not needed here.
		GetReportToServerOrCreateIt();
		// Creates mWispr if needed and switches the protocol to WISPr; the next line dereferences
		// mWispr.
		SetWispr(true);
		mWispr.SetLocallyMeasuredDetails(networkId, locName, loginUrl, abortLoginUrl, proxy, logOffUrl);
	}

	/**
	 * get/set Login type (google, user & pwd etc)
	 * @return Type from server or measurement
	 */
	public void SetLoginType(TCaptiveLoginType value){
		mLoginType = value;
	}
	public TCaptiveLoginType GetLoginType(){
		return mLoginType;
	}

	/**
	 * get/set protocol type (open/closed etc)
	 * @return Type from server or measurement
	 */
	public void SetProtocolType(TCaptiveProtocolType value){
		// Must run before the assignment: SetWispr compares against the old protocol. Assigning
		// CPT_WISPR first would make it see no change and leave mWispr null.
		SetWispr(value == TCaptiveProtocolType.CPT_WISPR);
		mProtocolType = value;
	}
	public TCaptiveProtocolType GetProtocolType(){
		return mProtocolType;
	}

	/**
	 * get/set Pay type (Paid, free trial etc)
	 * @return Type from server or measurement
	 */
	public void SetPayType(TCaptivePayType value){
		mPayType = value;
	}
	public TCaptivePayType GetPayType(){
		return mPayType;
	}
	public boolean IsPaid(){
		return (mPayType == TCaptivePayType.PYT_PAID) ||
			   (mPayType == TCaptivePayType.PYT_MEMBERSHIP);
	}
	/**
	 * get (server) report of this captive portal. does not serve local measurements
	 * @return report
	 */
	public CaptiveReq GetReportToServer(){
		return mReportToServer;
	}

	public void SetWisprNetworkId(String networkId){//will be locally measured or empty
		// A null id leaves the WISPr state untouched. Any non-null id, even an empty one, turns
		// WISPr on.
		if(networkId == null){//means invalid ...
			return;
		}
		SetWispr(true);
		mWispr.SetNetworkId(networkId);
	}
	public String GetWisprNetworkId(){//will be locally measured or empty
		// Empty string when the protocol is not WISPr.
		return mWispr == null ? "" : mWispr.GetNetworkId();	
	}
	public AccessPointWisprItf GetWispr(){
		// Callers get only the interface view, not the concrete AccessPointWispr.
		AccessPointWisprItf p = mWispr;//return pointer for protection
		return p;
	}
	public void SetWisprCredsKnown(boolean value){
		// Turns WISPr on even when value is false.
		SetWispr(true);
		mWispr.SetCredentialsKnown(value);
	}
	public boolean IsWisprCredsKnown(){
		// mWispr is non-null whenever IsWispr is true, by the invariant on mWispr.
		return !IsWispr() ? false : mWispr.AreCredentialsKnown();
	}
	/**
	 * get (server) report of this WISPr related info. does not serve local measurements
	 * @return report
	 */
	public WispInfoReq GetWisprReportToServer(){
		return !IsWispr() ? null : mWispr.GetReportToServer();
	}
	/**
	 * Acts only on a change. Turning WISPr off drops all WISPr data, including its pending report.
	 */
	private void SetWispr(boolean isWispr){
		boolean wasWispr = IsWispr();
		if(isWispr != wasWispr){
			if(isWispr){
				if(mWispr == null){
					mWispr = AccessPointWispr.Create();
				}
				mProtocolType = TCaptiveProtocolType.CPT_WISPR;
			}
			else{
				mWispr = null;
				if(mProtocolType == TCaptiveProtocolType.CPT_WISPR){
					mProtocolType = TCaptiveProtocolType.CPT_UNKNOWN;
				}
			}
		}
	}
	private boolean IsWispr(){
		return mProtocolType == TCaptiveProtocolType.CPT_WISPR;
	}

	/**
	 * returns report to server or creates it
	 * @return report object
	 */
	private CaptiveReq GetReportToServerOrCreateIt(){
		if(mReportToServer == null){
			mReportToServer = CreateServerReport();
		}
		return mReportToServer;
	}
	/**
	 * creates report validating all fields so that the report will be OK for usage
	 * @return new Report 
	 */
	private CaptiveReq CreateServerReport(){
		// Every field gets a default, so a report created on demand never carries unset values.
		// Pay and protocol types stay unknown unless set on the report later.
		CaptiveReq report = new CaptiveReq();
		String nullString = null;
		report.setServiceType((byte) 1);
		report.setLoginType(TCaptiveLoginType.CLT_UNKNOWN.FromEnumToInt());
		report.setPayType(TCaptivePayType.PYT_UNKNOWN.FromEnumToInt());
		report.setProtocolType(TCaptiveProtocolType.CPT_UNKNOWN.FromEnumToInt());
		report.setRedirectlinkDomain(nullString);
		report.setRedirectlinkParam(nullString);
		return report;
	}
	/**
	 * create a duplicate, including a copy of the pending report to server
	 * @return duplicated object
	 */
	public AccessPointCaptive Duplicate(){
		// The report is copied field by field, so changing the clone's report never touches this
		// one. A field added to CaptiveReq must also be copied in DuplicateReportToServer.
		AccessPointCaptive clone = new AccessPointCaptive();
		clone.mLoginType = mLoginType;
		clone.mProtocolType = mProtocolType;
		clone.mPayType = mPayType;
		clone.mWispr = DuplicateWispr();
		clone.mReportToServer = DuplicateReportToServer();
		return clone;
	}
	private AccessPointWispr DuplicateWispr(){
		return mWispr == null ? null : mWispr.Duplicate();
	}
	private CaptiveReq DuplicateReportToServer(){
		CaptiveReq clone = null;
		if(mReportToServer == null){
			return clone;
		}
		clone = new CaptiveReq();
		clone.setLoginType(mReportToServer.getLoginType());
		clone.setPayType(mReportToServer.getPayType());
		clone.setProtocolType(mReportToServer.getProtocolType());
		clone.setRedirectlinkDomain(mReportToServer.getRedirectlinkDomain());
		clone.setRedirectlinkParam(mReportToServer.getRedirectlinkParam());
		clone.setServiceType(mReportToServer.getServiceType());
		return clone;
	}
	//must call all the way down the chain
	public void NullifyCaptiveReportToServer(){
		mReportToServer = null;
		NullifyWisprReportToServer();
	}
	public void NullifyWisprReportToServer(){
		if(mWispr != null){
			mWispr.NullifyReportToServer();
		}
	}
}
