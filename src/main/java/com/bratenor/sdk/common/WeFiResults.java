/*
 * Lists the outcome codes for requests, from OK at 0 through binding, initialization, queueing,
 * key, EULA and client errors to GENERAL_ERROR at 23. The codes follow declaration order with no
 * gaps, so getValue equals ordinal() for every constant. The Parcel form carries the name, and
 * CREATOR restores it with valueOf.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiResults implements Parcelable {

    OK (0),
    BIND_REQUEST_IN_CLIENT_QUEUE (1),
    BIND_IN_PROGRESS (2 ),
    BINDING_SUCCESSFULL (3),
    BINDING_FAILED (4),
    SERVICE_NOT_FOUND (5),
    NOT_INITIALIZED (6),
    INIT_IN_PROGRESS_ON_CLIENT (7),
    INIT_IN_PROGRESS_ON_SERVICE (8),
    ALREADY_INITIALIZED (9),
    INIT_ERROR (10),
    IN_CLIENT_QUEUE (11),
    STARTING_SERVICE_NEGOTIATION (12),
    IN_SERVICE_QUEUE (13),
    IGNORED (14),
    INVALID_KEY (15),
    KEY_EXPIRED (16),
    KEY_LEVEL_TOO_LOW (17),
    NULL_PARAMETER (18),
    REDUNDANT_ACTION (19),
    ERROR_REGISTERING_CLIENT (20),
    EULA_NOT_ACCEPTED(21),
    INVALID_CLIENT(22),
    /**
     * Adding a constant after this one with the next code, 24, keeps codes equal to declaration
     * positions.
     */
    GENERAL_ERROR (23);

    private final int m_Value;

    WeFiResults(int value) {
        this.m_Value = value;
    }

    public int getValue() {
        return this.m_Value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        this.writeToParcel(dest);

    }

    public void writeToParcel(Parcel out) {
        // The name, not the code, is what is written.
        out.writeString(name());

    }

    public static final Parcelable.Creator<WeFiResults> CREATOR = new Parcelable.Creator<WeFiResults>() {
        @Override
        public WeFiResults[] newArray(int size) {
            return new WeFiResults[size];
        }

        @Override
        public WeFiResults createFromParcel(Parcel in) {
            // valueOf throws for a name that matches no constant or for null.
            return WeFiResults.valueOf(in.readString());
        }
    };


}
