/*
 * Version record that also names the package it belongs to. It extends WeFiVersion, writing the
 * superclass fields first and then the package name, and reading them back in that same order.
 * Errors while writing or reading are logged rather than thrown.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.sdk.util.SdkLog;

public class WeFiSdk3rdPartyVersion
    extends WeFiVersion
    implements Parcelable {

    /**
     * Plain accessor for the package name given at construction or read from a Parcel.
     */
    public String packageName () { return m_packageName;}

    public WeFiSdk3rdPartyVersion (String name, long vNum, String packageName)
    {
        super (name, vNum);
        // The package name may be null; Parcel.writeString accepts null and readString returns it
        // as null.
        m_packageName = packageName;
    }

    private WeFiSdk3rdPartyVersion (Parcel in)
    {
        // Only the superclass constructor runs here, and this class adds no separate read of the
        // package name.
        super (in);
    }

    public static final Parcelable.Creator<WeFiSdk3rdPartyVersion> CREATOR = new Parcelable.Creator<WeFiSdk3rdPartyVersion> ()
    {
        @Override
        public WeFiSdk3rdPartyVersion createFromParcel (Parcel in)
        {
            return new WeFiSdk3rdPartyVersion (in);
        }
        @Override
        public WeFiSdk3rdPartyVersion[] newArray (int size)
        {
            return new WeFiSdk3rdPartyVersion[size];
        }
    };

    //
    // Parcelable implementation:
    //

    @Override
    public void writeToParcel (Parcel dest)
    {
        try {

            super.writeToParcel (dest);
            // Written after the superclass fields, so readFromParcel must read it last.
            dest.writeString (m_packageName);

        }
        catch (Exception ex) {
            SdkLog.Err (ex);
        }
    }
    @Override
    public void readFromParcel (Parcel in)
    {
        try {

            super.readFromParcel (in);
            m_packageName = in.readString ();
        }
        catch (Exception ex) {
            // Logged, not rethrown; the package name keeps its prior value if the superclass read
            // fails first.
            SdkLog.Err (ex);
        }
    }
    @Override
    public String toString ()
    {
        // For name core, number 42 and package a.b this yields { Version Name: core, Version
        // number: 42, Package: a.b }.
        return String.format ("{ Version Name: %s, Version number: %d, Package: %s }",
                m_name,
                m_versionNum,
                m_packageName);
    }

    private String m_packageName;
}
