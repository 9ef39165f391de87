/*
 * Base for a named, numbered version that can be sent through an Android Parcel. Subclasses pass
 * the Parcel to the package-private constructor, which fills the fields via readFromParcel.
 * writeToParcel and readFromParcel must keep the same order, name then number. Exceptions in
 * either step are caught and sent to SdkLog.Err instead of reaching the caller.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.sdk.util.SdkLog;

public abstract class WeFiVersion implements Parcelable{

	long m_versionNum;
	String m_name;

	public WeFiVersion(String name, long versionNum) {
		this.m_name = name;
		this.m_versionNum = versionNum;
	}

	public long versionNum() {
		return m_versionNum;
	}

	public String name() {
		return m_name;
	}

	//////////////////////////////////////////////
    // parcelable methods
    //////////////////////////////////////////////

	WeFiVersion(Parcel in) {
    	readFromParcel(in);
    }

    public void writeToParcel(Parcel out) {
        try {
            out.writeString(this.m_name);
            out.writeLong(this.m_versionNum);
        } catch (Exception ex) {
        	SdkLog.Err(ex);
        }
    }

    public void readFromParcel(Parcel in) {
    	try {
            // The read order mirrors writeToParcel. If reading fails midway, fields not yet read
            // keep their defaults, a null name or a number of 0.
            this.m_name = in.readString();
            this.m_versionNum = in.readLong();
        } catch (Exception ex) {
        	SdkLog.Err(ex);
        }
    }

    public int describeContents() {
        return 0;
    }

	public void writeToParcel(Parcel out, int flags) {
		writeToParcel(out);
	}

    //////////////////////////////////////////////
    ////////////////////////////////////////////// end of parcelable methods
    //////////////////////////////////////////////

	@Override
	public String toString() {
		// Example: name "svc" with number 12 gives "{ Version Name: svc, Version number: 12 }".
		return String.format("{ Version Name: %s, Version number: %d }", m_name, m_versionNum);
	}

}
