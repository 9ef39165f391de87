package com.bratenor.core.type;

import com.bratenor.xcpt.WfException;

public enum TEncMode {
	ENC_NONE(0),			// No encryption
	ENC_UNKNOWN(1),		// Unknown type/no info
	ENC_WEP(2),			// WEP
	ENC_WPA(3),			// WPA
	ENC_WPA2(4);			// RSN

    private int mId; // The enumeration id as an int32
    /**
     * Ids are explicit, so reordering the constants does not change stored ints. Any value outside
     * 0..4 throws WfException.
     */
    public static TEncMode FromIntToEnum(int value) throws WfException  {
        for (TEncMode c : values()) {
            if (c.mId == value) {
                return c;
            }
        }
        throw new WfException("Illegal TEncMode: " + value);
    }

    public int FromEnumToInt()
    {
        return this.mId;
    }
    private TEncMode(int id) {
        mId = id;
    }
}
