/*
 * Converts connection filter and spot handling values to and from their configuration strings in
 * WfConfStr. Parsing never fails: null or unrecognised text falls back to a default, so reading
 * then writing a bad value stores the default's text.
 */
package com.bratenor.conf;

public class WfConfEnumStr
{
    // conversion
    public static TConnFilter
    String2TConnFilter(String str)
    {
        // Favorite is the fallback, so "favorite" itself, null and any unknown string all give
        // SFL_FAVORITE.
        TConnFilter result = TConnFilter.SFL_FAVORITE;

        if (str != null)
        {
            if (str.equals(WfConfStr.none)) {
                result = TConnFilter.SFL_NONE;
            } else if (str.equals(WfConfStr.wespot)) {
                result = TConnFilter.SFL_WESPOT;
            }
        }
        return result;
    }

    public static String
    TConnFilter2String(TConnFilter myHistoryFilter)
    {
        String result;  // important: never empty

        // Switching on a null enum throws NullPointerException.
        switch (myHistoryFilter)
        {
        case SFL_NONE:
            result = WfConfStr.none;
            break;
        case SFL_WESPOT:
            result = WfConfStr.wespot;
            break;
        default: // favorite
            result = WfConfStr.favorite;
            break;
        }

        return result;
    }

    public static TSpotHandling
    String2TSpotHandling(String str)
    {
        // Deny is the fallback for null and for any text other than "connect" or "ask".
        TSpotHandling result = TSpotHandling.CHN_DENY;

        if (str != null)
        {
            if (str.equals(WfConfStr.connect)) {
                result = TSpotHandling.CHN_CONNECT;
            } else if (str.equals(WfConfStr.ask)) {
                result = TSpotHandling.CHN_ASK;
            } // deny is default
        }

        return result;
    }

    public static String
    TSpotHandling2String(TSpotHandling handling)
    {
        String result;

        switch (handling)
        {
        case CHN_CONNECT:
            result = WfConfStr.connect;
            break;
        case CHN_ASK:
            result = WfConfStr.ask;
            break;
        // Covers CHN_DENY, the only constant not listed above.
        default: // deny
            result = WfConfStr.deny;
        }

        return result;
    }

}
