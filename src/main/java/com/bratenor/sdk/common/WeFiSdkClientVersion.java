/*
 * Tags a WeFiVersion as the SDK client's version without adding fields: both constructors delegate
 * to WeFiVersion, and CREATOR rebuilds this exact subtype from a Parcel.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class WeFiSdkClientVersion
    extends WeFiVersion
    implements Parcelable {

    public WeFiSdkClientVersion (String name, long vNum)
    {
        super (name, vNum);
    }

    /**
     * Private, so rebuilding from a Parcel goes only through CREATOR.
     */
    private WeFiSdkClientVersion (Parcel in)
    {
        super (in);
    }


    public static final Parcelable.Creator<WeFiSdkClientVersion> CREATOR = new Parcelable.Creator<WeFiSdkClientVersion> ()
    {
        @Override
        public WeFiSdkClientVersion createFromParcel (Parcel in)
        {
            return new WeFiSdkClientVersion (in);
        }
        @Override
        public WeFiSdkClientVersion[] newArray (int size)
        {
            return new WeFiSdkClientVersion[size];
        }
    };

}
