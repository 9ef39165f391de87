package com.bratenor.core.impl;

import com.bratenor.core.type.TPreferenceGroup;

/**
 * comparator sorts a list of access points using their preference group first and spot quality second 
 */
abstract class AccessPointComparator implements AccessPointComparatorItf {

	public AccessPointComparator(){
	}

	/**
	 * Lower preference group ordinal sorts first. Within a group, spots with a profile come first,
	 * then higher WiFi quality. Example: qualities 80 and 60 give 60 - 80 = -20, so the 80 spot
	 * sorts first.
	 */
	@Override
	public int compare(AccessPoint lhs, AccessPoint rhs) {
		TPreferenceGroup lhsGroup = lhs.GetPreferenceGroup();
		TPreferenceGroup rhsGroup = rhs.GetPreferenceGroup();
		int result = 0;
		//compare by preference first,  by spot quality if the same group
		if(lhsGroup == rhsGroup){
			boolean lhsHasProfile = lhs.HasProfile();
			boolean rhsHasProfile = rhs.HasProfile();
			if(lhsHasProfile != rhsHasProfile){
				result = (rhsHasProfile ? 1 : 0) - (lhsHasProfile ? 1 : 0);
			}
			else{
				result = rhs.GetWiFiQuality() - lhs.GetWiFiQuality();
			}
		}
		else{
			result = lhsGroup.ordinal() - rhsGroup.ordinal();
		}
		return result;
	}

}
