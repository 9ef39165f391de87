/*
 * Concrete, parcelable form of WeFiVersion that adds no state. Its CREATOR rebuilds an instance
 * through the Parcel constructor, which reads the name and number in the order the base class
 * writes them.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class WeFiSdkServiceVersion extends WeFiVersion implements Parcelable {

	public WeFiSdkServiceVersion(String name, long versionNum) {
		super(name, versionNum);
	}

    private WeFiSdkServiceVersion(Parcel in) {
    	super(in);
    }

    public static final Parcelable.Creator<WeFiSdkServiceVersion> CREATOR = new Parcelable.Creator<WeFiSdkServiceVersion>() {
        public WeFiSdkServiceVersion createFromParcel(Parcel in) {
            return new WeFiSdkServiceVersion(in) ;
        }
 
        public WeFiSdkServiceVersion[] newArray(int size) {
            return new WeFiSdkServiceVersion[size];
        }
    };
}
