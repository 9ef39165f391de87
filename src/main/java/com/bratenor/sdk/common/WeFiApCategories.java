/*
 * Enumerates access point venue categories, each pairing a numeric code with a display name, and
 * parcels them by constant name. int2Cat maps a code back to a constant, falling back to UNKNOWN.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiApCategories implements Parcelable {
	/**
	 * Codes are not contiguous (2, 6, 15 and 16 are absent). DEFAULT, OTHER and OTHER2 share the
	 * display name "Other", so a display name does not identify a category.
	 */
	UNKNOWN(-1, "Unknown"),
	DEFAULT(0, "Other"),
	RESTAURANT(1, "Restaurant"),
	TRANSPORTATION(3, "Transport"),
	PARK(4, "Park"),
	LIBRARY(5, "Library"),
	HOTEL(7, "Hotel"),
	COFFEESHOP(8, "Cafe"),
	RECREATION(9, "Recreation"),
	OFFICE(10, "Office"),
	MEDICAL(11, "Medical"),
	COMMUNITY(12, "Community"),
	RETAIL(13, "Retail"),
	OTHER(14, "Other"),
	SCHOOL(17, "School"),
	EDUCATION(18, "Education"),
	BOOK_STORE(19, "Bookstore"),
	AIRPORT(20, "Airport"),
	PORT(21, "Port"),
	ENTERTAINMENT(22,"Leisure"),
	CAMPING(23, "Camping"),
	MALL(24, "Mall"),
	CLUB(25, "Club"),
	SHOP(26, "Shop"),
	BUSINESS(27, "Business"),
	HOSPITAL(28, "Hospital"),
	TOURIST(29, "Tourist"),
	RESIDENTIAL(30, "Home"),
	ORGANIZATION(31, "Biz Center"),
	WEFI_PREMIUM(32, "WeFi Premium"),
	MUNICIPAL(33, "Municipal"),
	PORTABLE(34, "Portable"),
	OTHER2(35, "Other");
	
	// Enum Spot Category Value  
	private final int m_Value;
	// Display name 
	private String m_displayName;

	public static final Parcelable.Creator<WeFiApCategories> CREATOR = new Parcelable.Creator<WeFiApCategories>() {		
		public WeFiApCategories createFromParcel(Parcel in) {
			return WeFiApCategories.valueOf(in.readString());
		}

		public WeFiApCategories[] newArray(int size) {
			return new WeFiApCategories[size];
		}
	};

	/**
	 * Only name() is written, so the numeric code and display name do not travel. Renaming a
	 * constant breaks reading it back with valueOf.
	 */
	public void writeToParcel(Parcel out) {
		out.writeString(name());
	}

	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}
	
	@Override
	public int describeContents() {		
		return 0;
	}
	
	/**
	 * Scans all constants without stopping; codes are unique, so at most one matches. int2Cat(8)
	 * returns COFFEESHOP, and int2Cat(2) returns UNKNOWN.
	 */
	public static WeFiApCategories int2Cat(int intCat){
		WeFiApCategories result = UNKNOWN;
		for (WeFiApCategories category : WeFiApCategories.values()) {			
			if (category.m_Value == intCat) {
				result = category;
			}
		}
		return result;
	}

	private WeFiApCategories(int value, String name) {
		m_displayName = name;
		m_Value = value;
	}

	public int getValue() {
		return m_Value;
	}
	
	public String getDisplayName() {
		return m_displayName;
	}
}
