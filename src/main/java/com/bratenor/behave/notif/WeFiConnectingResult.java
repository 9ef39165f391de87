/*
 * Records a notification tagged EWeFiConnectingResult that holds a connection outcome, a CNR
 * value, an access point's BSSID and a signal level. The constructor must create mBssid before
 * calling Set, because Set copies into that existing object instead of replacing it. GetBssid
 * returns a new Bssid built from the stored one.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TWiFiSignal;

public class WeFiConnectingResult extends BaseNotif
{
  private long          mCnr;
  private Bssid         mBssid;
  private TWiFiSignal   mRssi = TWiFiSignal.WIFI_SIGNAL_WEAKEST;
  private TConnectingResult mResult;

  public void Set(long localTimeMsSince1970, TConnectingResult result, long cnr, Bssid bssid, TWiFiSignal rssi)
  {
    super.DoSet(localTimeMsSince1970);

    mResult         = result;
    mCnr            = cnr;
    // A null bssid is skipped, so the stored one keeps its previous contents: the Bssid made at
    // construction, or the last value on a reused object.
    if (null != bssid)
    {
      mBssid.Copy(bssid);
    }
    mRssi           = rssi;
  }

  public WeFiConnectingResult(long localTimeMsSince1970, TConnectingResult result, long cnr, Bssid bssid, TWiFiSignal rssi)
  {
    super(TCode.EWeFiConnectingResult);

    mResult         = result;
    mBssid          = null;
    mBssid          = new Bssid();
    Set(localTimeMsSince1970, result, cnr, bssid, rssi);
  }

  public TConnectingResult Result()
  {
    return mResult;
  }

  public long GetCnr()
  {
    return mCnr;
  }

  public final Bssid GetBssid()
  {
    return new Bssid(mBssid);
  }

  public TWiFiSignal GetRssi()
  {
    return mRssi;
  }
}
