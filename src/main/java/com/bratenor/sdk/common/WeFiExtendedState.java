/*
 * Adds the list of currently visible access points to the basic state and carries both across a
 * Parcel. Writing lets WeFiBasicState write its part first, then a count followed by each entry,
 * and reading follows the same order. A null or empty list is written as a count of 0 and comes
 * back as null, not as an empty array.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.sdk.util.SdkLog;

public class WeFiExtendedState
    extends WeFiBasicState
    implements Parcelable{

    public WeFiAPInfo[] getVisibleAPList() {
        return this.m_visibleAPList;
    }

    public void setVisibleAPList(WeFiAPInfo[] value) {
        this.m_visibleAPList = value;
    }

    private WeFiAPInfo[] m_visibleAPList;


    //------------------------------------------------------------------------------------------
    //
    // Parcelable implementation:
    //
    public WeFiExtendedState() {
    }

    private WeFiExtendedState (Parcel in)
    {
        // Private, so Parcel reading goes only through CREATOR; it fills the superclass part first
        // via readFromParcel.
        this.readFromParcel (in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        this.writeToParcel(dest);
    }

    @Override
    public void writeToParcel(Parcel out) {
        try {
            super.writeToParcel(out);

            // A null array and a zero-length array are both written as count 0.
            if(this.m_visibleAPList != null && this.m_visibleAPList.length > 0) {

                out.writeInt(this.m_visibleAPList.length);

                for(WeFiAPInfo i : m_visibleAPList) {
                    // Elements must be non-null, since each one writes itself.
                    i.writeToParcel(out);
                }
            }
            else {
                out.writeInt(0);
            }
        }
        catch(Exception ex) {
            SdkLog.Err(ex);
        }
    }

    @Override
    public void readFromParcel(Parcel in) {
        try {

            super.readFromParcel(in);

            int length = in.readInt();
            // A count of zero or below leaves the list null.
            if(length > 0) {

                this.m_visibleAPList = new WeFiAPInfo[length];

                for(int i = 0; i < length; ++i) {

                    // Each entry is a fresh WeFiAPInfo filled from the Parcel in the order they
                    // were written.
                    m_visibleAPList[i] = new WeFiAPInfo ();
                    m_visibleAPList[i].readFromParcel(in);
                }
            }
            else {
                this.m_visibleAPList = null;
            }
        }
        catch(Exception ex) {
            // Logged and not rethrown; if reading fails partway, the array keeps null slots for
            // the entries not reached.
            SdkLog.Err(ex);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WeFiExtendedState> CREATOR = new Parcelable.Creator<WeFiExtendedState>() {

        @Override
        public WeFiExtendedState createFromParcel(Parcel source) {
            return new WeFiExtendedState (source);
        }

        @Override
        public WeFiExtendedState[] newArray(int size) {
            return new WeFiExtendedState[size];
        }
    };
}
