/*
 * Records a notification tagged ECnrEvent that describes a failed connection attempt. The caller
 * passes a TCnrEventType, which Set translates into a TRecType, along with a CNR value and the
 * network's Bssid and Ssid. Set stores those two references as given, and the getters return them
 * as they are.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TRecType;

public class CnrEvent extends BaseNotif
{
  private TRecType      mRecType = TRecType.RTP_FAIL_ASSOCIATE;
  private long          mCnr;
  private Bssid         mBssid;
  private Ssid          mSsid;

  // Maps a CNR event type to the matching record type
  static private TRecType  TCnrEventType2TRecType(TCnrEventType cnrEventType)
  {
    // For example, CET_OBTAINING_IP_FAILURE becomes RTP_FAIL_DHCP. A constant added to
    // TCnrEventType without a case here reaches the default and throws, and a null argument throws
    // NullPointerException at the switch.
    switch (cnrEventType)
    {
      case CET_ASSOCIATION_FAILURE:
        return TRecType.RTP_FAIL_ASSOCIATE;
      case CET_OBTAINING_IP_FAILURE:
        return TRecType.RTP_FAIL_DHCP;
      case CET_INTERNET_VERIFICATION_FAILURE:
        return TRecType.RTP_FAIL_INTERNET;
      default:
        throw new IllegalArgumentException("Unsupported TCnrEventType: " + cnrEventType);
    }
  }

  public void Set(long localTimeMsSince1970, TCnrEventType recType, long cnr, Bssid bssid, Ssid ssid)
  {
    super.DoSet(localTimeMsSince1970);

    // The timestamp is already set by this point, so a throwing mapping leaves the new time stored
    // while mCnr, mBssid and mSsid keep their earlier values.
    mRecType   = TCnrEventType2TRecType(recType);
    mCnr       = cnr;
    mBssid     = bssid;
    mSsid      = ssid;
  }

  public CnrEvent(long localTimeMsSince1970, TCnrEventType recType, long cnr, Bssid bssid, Ssid ssid)
  {
    super(TCode.ECnrEvent);

    Set(localTimeMsSince1970, recType, cnr, bssid, ssid);
  }

  public TRecType RecType()
  {
    return mRecType;
  }

  public long GetCnr()
  {
    return mCnr;
  }

  public final Bssid GetBssid()
  {
    return mBssid;
  }

  public final Ssid GetSsid()
  {
    return mSsid;
  }
}
