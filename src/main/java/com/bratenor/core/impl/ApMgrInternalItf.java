package com.bratenor.core.impl;

import com.bratenor.core.AccessPointItf;
import com.bratenor.core.ApMgrItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TConnType;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

import wefi.cl.AddressRes;
import wefi.cl.ApRes;
import wefi.cl.LocationRes;
import wefi.cl.PublicInfoRes;

/*!
 * AP manager interface for use inside the core
 */
public interface ApMgrInternalItf extends ApMgrItf
{

	/**
	 * Gives the core's internal view of an access point obtained through the public interface.
	 */
	AccessPointInternalItf CastToInternal(AccessPointItf ap);

	/*!
	 * Handles a topology response.
	 *  
	 * @param apRecords - the received access point records
	 */
	void HandleTopologyResponse(ArrayList<ApRes> apRecords) throws WfException;
	
	/*
	 * Update Internet-verification property for specified AP.
	 */
	boolean SetVerified(Bssid bssid, boolean isInternetVerified);
	
	/**
	 * Updates the captive property for the given BSSID, as SetVerified does for Internet
	 * verification.
	 */
	boolean SetCaptive(Bssid bssid, boolean captive);
	
	/*
	 * Get full AP list.
	 */
	ArrayList<AccessPointItf> GetAccessPointsIncludingShadowed();
	
	/*!
	 * Keeps the access points up to date when a connection is made
	 */
	void OnConnect(TConnType connType, long cnr, AddressRes addressRes, PublicInfoRes pubInfo, LocationRes location);
}
