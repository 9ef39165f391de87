/*
 * Tags a WeFiVersion as the engine's version without adding fields: both constructors hand
 * straight to WeFiVersion, and CREATOR lets the Parcel machinery rebuild this exact subtype.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class WeFiEngineVersion
    extends WeFiVersion
    implements Parcelable {

    public WeFiEngineVersion (String name, long vNum)

    {
        super (name, vNum);
    }

    /**
     * Private, so rebuilding from a Parcel goes only through CREATOR.
     */
    private WeFiEngineVersion (Parcel in)
    {
        super (in);
    }

    public static final Parcelable.Creator<WeFiEngineVersion> CREATOR = new Parcelable.Creator<WeFiEngineVersion> ()
    {
        @Override
        public WeFiEngineVersion createFromParcel (Parcel in)
        {
            return new WeFiEngineVersion (in);
        }
        @Override
        public WeFiEngineVersion[] newArray (int size)
        {
            return new WeFiEngineVersion[size];
        }
    };


}
