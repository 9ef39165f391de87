/*
 * Declares the write side of an access point: setters for category, premium, captive, WISPr,
 * connection order, shadowing and user preference, plus cache-type and historic-quality updates.
 * It extends AccessPointItf, so one object serves both reads and writes.
 */
package com.bratenor.core;

import com.bratenor.cache.TCacheType;
import com.bratenor.core.type.TUserPreference;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.srvr.TCategory;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;

/**
 * this interface represents access point from upper level to lower level
 */
public interface MutableAccessPointItf extends AccessPointItf{
	/**
	 * Several setters return a boolean and others return nothing; what the boolean means is left
	 * to each implementation.
	 */
	public boolean SetCategory(TCategory value);
	public boolean SetPremium(boolean value);
	public boolean SetPremiumCredsKnown(boolean value);
	public boolean SetWisprCredsKnown(boolean value);
	public boolean SetInternetVerified(boolean value);
	public boolean SetLoginType(TCaptiveLoginType value);
	public boolean SetPayType(TCaptivePayType value);
	public boolean SetIsCaptive(boolean value);
	public boolean SetWispr(boolean value);
	public boolean SetConnectionOrder(int value);
	public boolean SetShadowed(boolean shadowedStatus);
	public boolean SetAccessMeasuredLocally(boolean value);
	public void SetUserPreference(TUserPreference value);
	public void SetBssidSpecificOpaque(WfUnknownItf value);
	public void AddCacheType(TCacheType type);
	/**
	 * Updates all three historic values together; "AtLeast" in the name suggests a value only ever
	 * rises.
	 */
	public void SetHistoricQualityToAtLeast(long historicBandwidth, int historicWiFiSignal, int historicCellSignal);
	/**
	 * Undoes SetHistoricQualityToAtLeast.
	 */
	public void ResetHistoricQuality();
}
