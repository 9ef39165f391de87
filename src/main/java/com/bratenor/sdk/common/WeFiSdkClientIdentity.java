/*
 * Identifies an SDK client by optional level flags and an optional unique id and carries them
 * across a Parcel. Both are boxed so null can mean unset. For each one in turn, the Parcel form
 * holds a presence byte 1 followed by the value, or a lone byte 0. readFromParcel reads them back
 * in that order. The default constructor leaves both null.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.sdk.util.SdkLog;

public class WeFiSdkClientIdentity
    implements Parcelable {



    /**
     * Sets only the flags; the unique id stays null until setUniqueId is called.
     */
    public WeFiSdkClientIdentity (Integer flags)
    {
        m_levelFlags = flags;
    }

    // Default C'tor
    public WeFiSdkClientIdentity ()
    {
    }

    public Integer levelFlags () { return m_levelFlags;}
    private Integer m_levelFlags;

    public Long uniqueId () {
        return this.m_uniqueId;
    }

    public void setUniqueId(Long value)
    {
        this.m_uniqueId = value;
    }

    private Long m_uniqueId;

    /**
     * Private, so Parcel reading goes only through CREATOR.
     */
    private WeFiSdkClientIdentity (Parcel in)
    {
        this.readFromParcel (in);
    }

    @Override
    public int describeContents ()
    {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel out, int flags)
    {
        this.writeToParcel (out);
    }

    public void writeToParcel (Parcel out)
    {
        try {
            if (m_levelFlags != null) {
                out.writeByte ((byte)1);
                // Non-null here, so unboxing to int is fine.
                out.writeInt (m_levelFlags);
            }
            else {
                out.writeByte ((byte)0);
            }

            if (this.m_uniqueId != null) {
                out.writeByte((byte)1);
                // Written as an 8-byte long after its presence byte.
                out.writeLong(this.m_uniqueId);
            }
            else {
                out.writeByte((byte)0);
            }
        }
        catch (Exception ex) {
            SdkLog.Err (ex);
        }
    }
    public void readFromParcel (Parcel in)
    {
        try {
            byte indicator;

            indicator = in.readByte ();
            // Only a byte of exactly 1 counts as present; any other value leaves the field null.
            if (indicator == 1) {
                m_levelFlags = in.readInt ();
            }
            else {
                m_levelFlags = null;
            }

            indicator = in.readByte();
            if (indicator == 1) {
                // Read second because the flags come first in the write order.
                this.m_uniqueId = in.readLong();
            }
            else {
                this.m_uniqueId = null;
            }
        }
        catch (Exception ex) {
            // Logged and not rethrown; a field read before the failure keeps its new value.
            SdkLog.Err (ex);
        }
    }

    public static final Parcelable.Creator<WeFiSdkClientIdentity> CREATOR = new Parcelable.Creator<WeFiSdkClientIdentity> () {
        @Override
        public WeFiSdkClientIdentity[] newArray (int size)
        {
            return new WeFiSdkClientIdentity[size];
        }

        @Override
        public WeFiSdkClientIdentity createFromParcel (Parcel in)
        {
            return new WeFiSdkClientIdentity (in);
        }
    };

    @Override
    public String toString ()
    {
        String slv = "null";

        if (null != m_levelFlags)
            slv = m_levelFlags.toString ();

        String guid = "null";

        if (null != this.m_uniqueId)
            guid = this.m_uniqueId.toString ();


        // With flags 5 and no unique id this yields { Flags: 5, UniqueId: null }.
        return String.format ("{ Flags: %s, UniqueId: %s }", slv, guid);

    }
}
