/*
 * Records a notification tagged EWeFiStart that captures the state at start-up. It holds the Wi-Fi
 * state, Wi-Fi and cellular traffic snapshots, the connected CNR, the initial connection mode,
 * whether cellular was already connected, and a BSSID. Set copies the Traffic and Bssid inputs
 * into objects this instance owns, and the getters build new objects from them instead of
 * returning the fields.
 */
package com.bratenor.behave.notif;

import com.bratenor.behave.Traffic;
import com.bratenor.types.Bssid;

public class WeFiStart extends BaseNotif
{
  private TWiFiState    mWiFiState = TWiFiState.EWiFiOff;
  private Traffic       mWifiTraffic = new Traffic();
  private long          mWiFiConnnectedCnr = 0;
  private Bssid         mBssid = null;
  private TWeFiConnMode mInitialMode = TWeFiConnMode.WCM_AUTOMATIC;
  private boolean       mCellAlreadyConnected = false;
  private Traffic       mCellTraffic = new Traffic();

  public void Set(long localTimeMsSince1970, TWiFiState wifiState, Traffic wifiTraffic,
                   long wifiConnectedCnr, TWeFiConnMode initialMode, boolean cellAlreadyConnected, Traffic cellTraffic,
                   Bssid bssid)
  {
    super.DoSet(localTimeMsSince1970);

    mWiFiState = wifiState;
    mWiFiConnnectedCnr = wifiConnectedCnr;
    mInitialMode = initialMode;
    mCellAlreadyConnected = cellAlreadyConnected;
    // Set creates a new Bssid on every call, so a null bssid leaves a fresh default one rather
    // than the previous call's value. The field starts as null but holds a Bssid once the
    // constructor has run Set, which GetBssid depends on.
    mBssid = new Bssid();
    if (bssid != null)
    {
      mBssid.Copy(bssid);
    }

    // Both Traffic fields are kept across calls and filled in place by SafeCopy, unlike mBssid,
    // which is replaced on each Set.
    mWifiTraffic.SafeCopy(wifiTraffic);
    mCellTraffic.SafeCopy(cellTraffic);
  }

  public WeFiStart(long localTimeMsSince1970, TWiFiState wifiState, Traffic wifiTraffic,
      long wifiConnectedCnr, TWeFiConnMode initialMode, boolean cellAlreadyConnected, Traffic cellTraffic,
      Bssid bssid)
  {
      super(TCode.EWeFiStart);

      Set(localTimeMsSince1970, wifiState, wifiTraffic, wifiConnectedCnr, initialMode, cellAlreadyConnected, cellTraffic, bssid);
  }


  public TWiFiState WiFiState()
  {
    return mWiFiState;
  }

  public final Traffic WiFiTraffic()
  {
    return new Traffic(mWifiTraffic);
  }

  public long WiFiConnectedCnr()
  {
    return mWiFiConnnectedCnr;
  }

  public boolean CellAlreadyConnected()
  {
    return mCellAlreadyConnected;
  }

  public final Traffic CellTraffic()
  {
    return new Traffic(mCellTraffic);
  }
  public TWeFiConnMode InitialMode()
  {
    return mInitialMode;
  }

  public final Bssid GetBssid()
  {
    return new Bssid(mBssid);
  }

}
