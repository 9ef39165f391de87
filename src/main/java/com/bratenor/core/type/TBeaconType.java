/*
 * Maps beacon types to fixed int ids and back; FromIntToEnum scans every constant and throws
 * WfException for an id with no match, such as 3.
 */
package com.bratenor.core.type;

import com.bratenor.xcpt.WfException;

public enum TBeaconType {
	WF_BEACON_INFRASTRUCTRE(0),
	WF_BEACON_AD_HOC(1),
	WF_BEACON_UNKNOWN(2);

    private int mId; // The enumeration id as an int32
    public static TBeaconType FromIntToEnum(int value) throws WfException {
        for (TBeaconType c : values()) {
            if (c.mId == value) {
                return c;
            }
        }
        throw new WfException("Illegal TBeaconType: " + value);
    }

    public int FromEnumToInt()
    {
        return this.mId;
    }
    private TBeaconType(int id) {
        mId = id;
    }
}
