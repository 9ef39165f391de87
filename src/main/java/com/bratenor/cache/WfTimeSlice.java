/*
 * Holds the start time of a time slice as an hour and minute, checked by the two factories, which
 * are the only way to build one. The minutes-since-midnight factory splits its value and delegates
 * to the hour/minute factory, and equality compares the combined minute count.
 */
package com.bratenor.cache;

import com.bratenor.lang.WfUnknownItf;

public class WfTimeSlice implements WfUnknownItf
{

    public static WfTimeSlice GetInstance(int _hour,int _mi)
    {
        if (_hour < 0 || _hour > 23)
            throw new IllegalArgumentException("Bad hour: " + _hour);
        if (_mi < 0 || _mi > 59)
            throw new IllegalArgumentException("Bad minute: " + _mi);

        return new WfTimeSlice((byte)_hour, (byte)_mi);
    }

    /**
     * Get slice from day progress in minutes since midnight
     */
    public static WfTimeSlice GetInstance(int minutesFromMidnight)
    {
        // Valid range is 0 to 1439 (23*60+59); one past the last minute of the day is rejected.
        if (minutesFromMidnight < 0 || minutesFromMidnight > 23*60+59)
            throw new IllegalArgumentException("Bad minutesFromMidnight: " + minutesFromMidnight);

        // For example, 605 minutes gives HH 10 and MI 5, that is 10:05.
        int
            HH = minutesFromMidnight / 60,
            MI = minutesFromMidnight % 60;

        return WfTimeSlice.GetInstance(HH,MI);
    }

    // user

    public WfTimeSlice Clone()
    {
        // Goes through the factory, so the copy is validated again like a new instance.
        return GetInstance(mBeginHour, mBeginMinute);
    }

    public int GetBeginHour() { return mBeginHour; }

    public int GetBeginMinute() { return mBeginMinute; }

    /**
     * Inverse of the minutes factory: 10:05 gives 605.
     */
    public int GetBeginMinutesFromMidnight() { return mBeginHour*60+mBeginMinute; }

    @Override
    public String toString()
    {
        // Pads hour and minute to two digits, so hour 9 and minute 5 print as "09:05".
        StringBuilder sb = new StringBuilder("");
        if (mBeginHour < 10)
            sb.append('0');
        sb.append(mBeginHour);
        sb.append(':');
        if (mBeginMinute < 10)
            sb.append('0');
        sb.append(mBeginMinute);
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means a subclass instance never equals a WfTimeSlice.
        if (getClass() != obj.getClass())
            return false;

        WfTimeSlice other = (WfTimeSlice) obj;
        return  (this.GetBeginMinutesFromMidnight() ==
                 other.GetBeginMinutesFromMidnight());
    }

    private WfTimeSlice(byte _hour,byte _mi)
    {
        mBeginHour = _hour;
        mBeginMinute = _mi;
    }

    /**
     * Bytes are wide enough because the factories limit values to 0-23 and 0-59.
     */
    private byte mBeginHour,mBeginMinute;
}
