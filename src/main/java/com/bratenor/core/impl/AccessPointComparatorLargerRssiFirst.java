/*
 * Breaks ties from the base comparator by signal. Example: lhs 20 and rhs 30 give 30 - 20 = 10,
 * which is positive, so rhs sorts first.
 */
package com.bratenor.core.impl;

/**
 * Orders as AccessPointComparator does and puts the larger RSSI first where it sees no difference.
 */
class AccessPointComparatorLargerRssiFirst extends AccessPointComparator {

	@Override
	public int compare(AccessPoint lhs, AccessPoint rhs) {
		int result = super.compare(lhs, rhs);
		if(result == 0){
			result = rhs.GetRssiAsInt() - lhs.GetRssiAsInt();
		}
		return result;
	}
}
