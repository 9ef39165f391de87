/*
 * Names the requests a client can send, each with an integer code from 0 to 19 with 18 unused. A
 * value crosses a Parcel as its constant name, so the codes do not appear in the Parcel form and
 * are reached only through getValue.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiRequests implements Parcelable {

    BIND (0),

    INIT (1),

    UNREGISTER (2),

    GET_INTERNET_OVER_WIFI (3),

    RELEASE_INTERNET_OVER_WIFI (4),

    OPEN_WEFI_GUI (5),

    GET_WEFI_BASIC_STATE (6),

    TURN_WIFI_ON(7),

    TURN_WIFI_OFF(8),

    TURN_AUTO_MODE_ON(9),

    TURN_AUTO_MODE_OFF(10),

    CONNECT(11),

    CONNECT_WITH_PASSWORD(12),

    SCAN_REFRESH(13),

    FIND_WIFI_BY_LOCATION(14),

    FIND_WIFI_BY_ADDRESS(15),

    FIND_WIFI_BY_CURRENT_LOCATION(16),

    GET_WEFI_SDK_SERVICE_VERSION (17),

    /**
     * Because 18 is skipped, codes differ from positions here: this constant has code 19 but
     * ordinal 18, so a code cannot index into values().
     */
    GET_WEFI_EXTENDED_STATE (19);

    private final int m_Value;

    WeFiRequests (int value)
    {
        this.m_Value = value;
    }

    public int getValue () {     return this.m_Value;   }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        this.writeToParcel(dest);

    }

    public void writeToParcel(Parcel out) {
        // The name alone is written, so renaming a constant changes what readers must expect.
        out.writeString(name());

    }

    public static final Parcelable.Creator<WeFiRequests> CREATOR = new Parcelable.Creator<WeFiRequests>() {

        @Override
        public WeFiRequests[] newArray(int size) {
            return new WeFiRequests[size];
        }

        @Override
        public WeFiRequests createFromParcel(Parcel in) {
            // An unknown or null name makes valueOf throw.
            return WeFiRequests.valueOf(in.readString());
        }
    };
}
