/*
 * Maps enum values to short text labels, one static method per enum type plus one for booleans.
 * Most labels are four characters, while TServiceDetectorResult_ uses whole words instead. Each
 * switch falls back to "????" for any constant it does not list, and passing null throws
 * NullPointerException because a Java switch on an enum dereferences the value.
 */
package com.bratenor.core.impl;

import com.bratenor.core.type.TBeaconType;
import com.bratenor.core.type.TGuiGroup;
import com.bratenor.core.type.TPreferenceGroup;
import com.bratenor.core.type.TUserPreference;
import com.bratenor.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TMapType;

/**
 * Short string representations of core enum types
 */
public class WfTypeStr
{

  /**
   * Labels are not unique across methods: "lock", "aprv" and "open" also appear in TGuiGroup_, so
   * a label alone does not tell which enum produced it.
   */
  public static String TPreferenceGroup_ (TPreferenceGroup grp)
  {
    String str;
    switch (grp)
    {
      case PRG_UNSET:               str = "none"; break;
      case PRG_HOME:                str = "home"; break;
      case PRG_PREFERRED:           str = "pref"; break;
      case PRG_PREMIUM_WITH_CREDS:  str = "prmc"; break;
      case PRG_APPROVED:            str = "aprv"; break;
      case PRG_PUBLIC_FREE:         str = "free"; break;
      case PRG_INTERNET_VERIFIED:   str = "vrfd"; break;
      case PRG_OPEN:                str = "open"; break;
      case PRG_PAID:                str = "paid"; break;
      case PRG_UNLIKELY:            str = "ulik"; break;
      // PRG_UNDETECTABLE is shown as "lock", not as a shortening of its own name.
      case PRG_UNDETECTABLE:        str = "lock"; break;
      case PRG_FILTERED_OUT:        str = "fout"; break;
      case PRG_MAXIMUM:             str = "maxm"; break;
      default: 
        str = "????";
    }
    return str;
  }//TPreferenceGroup_
  
  //--------------- TGuiGroup -------------------------------------
  public static String TGuiGroup_ (TGuiGroup grp)
  {
    String str;
    switch (grp)
    {
      case GGP_APPROVED:    str = "aprv";  break;
      case GGP_PUBLIC:      str = "publ";  break;
      // GGP_OTHERS is labelled "open", the same text TPreferenceGroup_ gives PRG_OPEN.
      case GGP_OTHERS:      str = "open";  break;
      case GGP_SIGN_IN:     str = "sign";  break;
      case GGP_LOCKED:      str = "lock";  break;
    default: str = "????";
    }
    return str;
  }//TGuiGroup_

  //--------------- TUserPreference -------------------------------------
  public static String TUserPreference_ (TUserPreference prf)
  {
    String str;
    switch (prf)
    {
      case UPRF_NONE:       str = "none";  break;
      case UPRF_HOMESPOT:   str = "home";  break;
      case UPRF_BLACKLIST:  str = "deny";  break;
    default: str = "????";
    }
    return str;
  }//TUserPreference_

  //--------------- TCaptiveLoginType -------------------------------------
  public static String TCaptiveLoginType_ (TCaptiveLoginType t)
  {
    String str;
    switch (t)
    {
      // CLT_UNKNOWN has its own label "unkn", distinct from the "????" fallback for unlisted
      // constants.
      case CLT_UNKNOWN:         str = "unkn"; break;
      case CLT_ACCEPT_TERMS:    str = "acpt"; break;
      case CLT_CREDENTIALS:     str = "cred"; break;
      case CLT_FORM:            str = "form"; break;
    default: str = "????";
    }
    return str;
  }//TCaptiveLoginType_

  //--------------- TBeaconType -------------------------------------
  public static String TBeaconType_ (TBeaconType t)
  {
    String str;
    switch (t)
    {
      // Only infrastructure and ad hoc beacons have labels; any other value returns "????".
      case WF_BEACON_INFRASTRUCTRE: str = "infr"; break;
      case WF_BEACON_AD_HOC:        str = "adhc"; break;
    default: str = "????";
    }
    return str;
  }//TBeaconType_

  //--------------- boolean -------------------------------------
  public static String boolean_ (boolean b)
  {
    // Booleans become "1" or "0" rather than "true" or "false".
    return (b) ? "1" : "0";
  }//boolean_

  //--------------- TServiceDetectorResult -------------------------------------
  public static String TServiceDetectorResult_ (TServiceDetectorResult r)
  {
    String str;
    switch (r)
    {
      // Unlike the other methods, these labels are whole words of varying length, such as "no
      // internet".
      case WF_SERVICE_NO_INTERNET:  str = "no internet"; break;
      case WF_SERVICE_INTERNET:     str = "internet";    break;
      case WF_SERVICE_CAPTIVE:      str = "captive";      break;
    default: str = "????";
    }
    return str;
  }//TServiceDetectorResult_

  //--------------- TMapType -------------------------------------
  public static String TMapType_ (TMapType t)
  {
    String str;
    switch (t)
    {
      case MPT_NOT_MAPPED:        str = "none"; break;
      case MPT_GPS_BACKBONE:       str = "gpsb"; break;
      // The trailing underscore pads "mml" to four characters like the other map type labels.
      case MPT_MML:           str = "mml_"; break;
      case MPT_PARTNER:             str = "prtr"; break;
      case MPT_AUTO_MAP:            str = "auto"; break;
      // "albs" and "mlbs" tell auto-mapping by LBS classification apart from mapping by LBS
      // classification alone.
      case MPT_AUTO_MAP_BY_LBS_CLASSIFICATION:  str = "albs"; break;
      case MPT_LBS_CLASSIFICATION:        str = "mlbs"; break;
      case MPT_USE_RSPECIFIED_ADDRESS:  str = "addr"; break;
      case MPT_CELL_LOCATION:          str = "cell"; break;
      default: 
        str = "????";
    }
    return str;
  }//TMapType_

}//WfTypeStr
