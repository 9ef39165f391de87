/*
 * Holds extra details about an access point, such as place name, location, category, captive
 * portal and payment flags, distance and description, and carries part of them across a Parcel.
 * set either copies another instance or, given null, resets every field to defaults, and both
 * public constructors go through it. The Parcel form writes presence bytes with location,
 * category, login type and place name, then a two-element boolean array and the distance, and
 * readFromParcel must read in that same order. Pay type, open-captive, premium, WISPr and
 * description are not written, so an instance built from a Parcel has Java defaults (null or
 * false) for them.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.sdk.util.SdkLog;

public class WeFiExtendedApInfo
    implements Parcelable {
    public WeFiExtendedApInfo (WeFiExtendedApInfo ai)
    {
        this.set (ai);
    }

    public void set (WeFiExtendedApInfo apo)
    {
        if (null != apo) {

            // apo's place name must not be null, because new String(null) throws
            // NullPointerException.
            this.m_placeName            = new String (apo.m_placeName);
            this.m_location             = new WeFiAPLocation (apo.m_location);
            this.m_category             = apo.m_category;
            this.m_isCaptivePortal      = apo.m_isCaptivePortal;
            this.m_captivePortalLoginType = apo.m_captivePortalLoginType;
            this.m_paid                 = apo.m_paid;
            this.m_distance             = apo.m_distance;
            this.m_isOpenCaptive        = apo.m_isOpenCaptive;
            this.m_payType              = apo.m_payType;
            this.m_isPremium            = apo.m_isPremium;
            this.m_isWispr              = apo.m_isWispr;
            // The description reference is taken as is, while the place name gets a new String and
            // the location a new WeFiAPLocation.
            this.m_description          = apo.m_description;
        }
        else {
            // This branch defines the defaults: empty strings, a new location, UNKNOWN enum
            // values, false flags and zero distance.
            this.m_location         = new WeFiAPLocation ();
            this.m_placeName        = "";
            this.m_category         = WeFiApCategories.UNKNOWN;
            this.m_isCaptivePortal  = false;
            this.m_captivePortalLoginType = WeFiLoginType.UNKNOWN;
            this.m_paid             = false;
            this.m_distance         = 0;
            this.m_isOpenCaptive    = false;
            this.m_payType          = WeFiCaptivePayType.PYT_UNKNOWN;
            this.m_isPremium        = false;
            this.m_isWispr          = false;
            this.m_description      = "";
        }
    }

    // Default ctor
    public WeFiExtendedApInfo ()
    {
        this.set (null);
    }

    private String m_placeName;
    public String getPlaceName()
    {
        return m_placeName;
    }
    public void setPlaceName(String value)
    {
        // A null value throws NullPointerException here.
        m_placeName = new String (value);
    }

    private WeFiAPLocation m_location;
    public WeFiAPLocation getLocation()
    {
        return m_location;
    }
    public void setLocation(WeFiAPLocation value)
    {
        // Hands the value to the current location's set instead of replacing the field, so the
        // field keeps pointing at the same object; it needs m_location to be non-null, and it is
        // null after reading a Parcel whose location presence byte was 0.
        m_location.set(value);
    }

    private WeFiApCategories m_category;
    public WeFiApCategories getCategory()
    {
        return m_category;
    }
    public void setCategory (WeFiApCategories value)
    {
        m_category = value;
    }

    private WeFiLoginType m_captivePortalLoginType;
    public WeFiLoginType getLoginType () {

        return m_captivePortalLoginType;
    }
    public void setLoginType (WeFiLoginType value)
    {
        this.m_captivePortalLoginType = value;
    }

    private boolean m_isCaptivePortal;
    public boolean getIsCaptivePortal () {

        return m_isCaptivePortal;
    }

    public void setIsCaptivePortal (boolean value) {

        m_isCaptivePortal = value;
    }

    private boolean m_paid;
    public boolean getPaid() {

        return m_paid;
    }

    public void setPaid(boolean value) {

        m_paid = value;
    }

    private boolean m_isOpenCaptive;
    public boolean getIsOpenCaptive() {
        return m_isOpenCaptive;
    }

    public void setOpenCaptive(boolean isOpenCp)
    {
        m_isOpenCaptive = isOpenCp;
    }

    private boolean m_isPremium;
    public boolean getIsPremium() {
        return m_isPremium;
    }

    public void setIsPremium(boolean value)
    {
        m_isPremium = value;
    }

    private boolean m_isWispr;
    public boolean getIsWispr()
    {
        return m_isWispr;
    }

    public void setIsWispr(boolean value)
    {
        m_isWispr = value;
    }

    private WeFiCaptivePayType m_payType;
    public WeFiCaptivePayType getPayType() {
        return m_payType;
    }

    public void setPayType(WeFiCaptivePayType value) {
        m_payType = value;
    }

    private String m_description;
    public String getDescription() {
        return m_description;
    }

    public void setDescription(String value) {
        m_description = value;
    }

    private double m_distance;
    public double getDistance() {
        return m_distance;
    }

    public void setDistance(double value)
    {
        this.m_distance = value;
    }

    //------------------------------------------------------------------------------------------
    //
    // Parcelable implementation:
    //
    private WeFiExtendedApInfo (Parcel in)
    {
        // Unlike the public constructors this skips set(null), so fields that the Parcel does not
        // carry stay null or false.
        this.readFromParcel (in);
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

        try {

            // Each optional value is written as byte 1 followed by its data, or as a lone byte 0,
            // so the reader can tell absence from a default.
            if(m_location != null) {

                out.writeByte((byte) 1);
                m_location.writeToParcel(out);
            }
            else {
                out.writeByte((byte) 0);
            }

            if(m_category != null) {

                out.writeByte((byte) 1);
                // The reader takes a single string for this value and passes it to valueOf.
                m_category.writeToParcel(out);
            }
            else {
                out.writeByte((byte) 0);
            }

            if(m_captivePortalLoginType != null) {

                out.writeByte((byte) 1);
                m_captivePortalLoginType.writeToParcel(out);
            }
            else {
                out.writeByte((byte) 0);
            }

            if(m_placeName != null) {

                out.writeByte((byte) 1);
                out.writeString(m_placeName);

            }
            else {
                out.writeByte((byte) 0);
            }

            boolean[] res;

            // The two flags travel as one array; the reader allocates exactly two elements and
            // takes captive portal first, then paid.
            res = new boolean[] {m_isCaptivePortal, m_paid };
            out.writeBooleanArray(res);
            out.writeDouble(m_distance);

        }
        catch(Exception ex) {

            // Exceptions are logged and not rethrown, so the caller gets no error if writing stops
            // partway.
            SdkLog.Err(ex);
        }
    }

    public void readFromParcel(Parcel in) {

        try {

            byte indicator;

            indicator = in.readByte();
            if(indicator == 1) {

                // An existing location object is filled in place; in the Parcel constructor the
                // field is still null, so a new one is made.
                if(m_location == null) {

                    m_location = new WeFiAPLocation ();
                }

                m_location.readFromParcel(in);
            }
            else {

                // An absent value becomes null here, not the defaults that set(null) uses.
                m_location = null;
            }

            indicator = in.readByte();
            if(indicator == 1) {
                m_category = WeFiApCategories.valueOf(in.readString());
            }
            else {
                m_category = null;
            }

            indicator = in.readByte();
            if (indicator == 1) {
                m_captivePortalLoginType = WeFiLoginType.valueOf(in.readString());
            } else {
                m_captivePortalLoginType = null;
            }

            indicator = in.readByte();
            if (indicator == 1) {
                m_placeName = in.readString();
            } else {
                m_placeName = null;
            }

            // Length 2 matches the array written by writeToParcel.
            boolean[] res = new boolean[2];
            in.readBooleanArray(res);
            m_isCaptivePortal = res[0];
            m_paid = res[1];

            m_distance = in.readDouble();
        }
        catch(Exception ex) {
            SdkLog.Err(ex);
        }
    }

    public static final Parcelable.Creator<WeFiExtendedApInfo> CREATOR = new Parcelable.Creator<WeFiExtendedApInfo>() {

        @Override
        public WeFiExtendedApInfo createFromParcel(Parcel source) {
            return new WeFiExtendedApInfo(source);
        }

        @Override
        public WeFiExtendedApInfo[] newArray(int size) {
            return new WeFiExtendedApInfo[size];
        }
    };

    @Override
    public String toString() {

        // Shows only the fields the Parcel carries; %f prints the distance with six decimals, so
        // 12.5 appears as 12.500000.
        return String.format("{ ApLocation: %s, ApCategory: %s, LoginType: %s, PlaceName: %s, IsCaptivePortal: %b, IsPaid: %s, Distance: %f }",
                this.m_location,
                this.m_category,
                this.m_captivePortalLoginType,
                this.m_placeName,
                this.m_isCaptivePortal,
                this.m_paid,
                this.m_distance);
    }
}
