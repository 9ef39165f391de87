/*
 * Six-level signal strength scale whose levels map to ints 0 to 5 through getValue. It crosses a
 * Parcel by constant name rather than by that int.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Signal strength indicator
 *
 */
public enum WeFiSignalStrength implements Parcelable {
        NO_SIGNAL(0),
        VERY_LOW(1),
        LOW(2),
        GOOD(3),
        VERY_GOOD(4),
        STRONG(5);

        private final int m_Value;
        WeFiSignalStrength(int value) {	m_Value = value; }
        /**
         * @return integer representation of this enum
         */
        public int getValue() { return m_Value; }

        /**
         * Only the constant's name is written, so the reading side must have a constant with the
         * same name; renaming a constant breaks reading.
         */
        public void writeToParcel(Parcel out) {
        	out.writeString(this.name());
        }

        public static final Parcelable.Creator<WeFiSignalStrength> CREATOR = new Parcelable.Creator<WeFiSignalStrength>() {
            public WeFiSignalStrength createFromParcel(Parcel in) {
                // valueOf throws IllegalArgumentException when the name matches no constant.
                return WeFiSignalStrength.valueOf(in.readString());
            }

            public WeFiSignalStrength[] newArray(int size) {
                return new WeFiSignalStrength[size];
            }
        };

        @Override
    	public int describeContents() {
    		return 0;
    	}

    	@Override
    	public void writeToParcel(Parcel dest, int flags) {
    		writeToParcel(dest);
    	}
}
