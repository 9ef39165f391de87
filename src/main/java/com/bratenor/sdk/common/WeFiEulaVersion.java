/*
 * Tags a WeFiVersion as the EULA's version without adding fields: both constructors delegate to
 * WeFiVersion, and CREATOR lets a Parcel rebuild this subtype.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class WeFiEulaVersion
    extends WeFiVersion
    implements Parcelable {
    public WeFiEulaVersion (String name, long vNum)
    {
        super (name, vNum);
    }

    /**
     * Private, so reading from a Parcel goes only through CREATOR.
     */
    private WeFiEulaVersion (Parcel in)
    {
        super (in);
    }

    public static final Parcelable.Creator<WeFiEulaVersion> CREATOR = new Parcelable.Creator<WeFiEulaVersion> ()
    {
        @Override
        public WeFiEulaVersion createFromParcel (Parcel in)
        {
            return new WeFiEulaVersion (in);
        }
        @Override
        public WeFiEulaVersion[] newArray (int size)
        {
            return new WeFiEulaVersion[size];
        }
    };

}
