/*
 * Records a notification tagged EWiFiOn that carries a Wi-Fi traffic snapshot; WiFiTraffic returns
 * a new Traffic built from the stored one.
 */
package com.bratenor.behave.notif;

import com.bratenor.behave.Traffic;

public class WiFiOn extends BaseNotif
{
  private Traffic   mWiFiTraffic = new Traffic();

  public void Set(long localTimeMsSince1970, Traffic wifiTraffic)
  {
    super.DoSet(localTimeMsSince1970);

    // Each Set starts from a new Traffic before copying, unlike CellFound, which fills its
    // existing instance.
    mWiFiTraffic    = new Traffic();
    mWiFiTraffic.SafeCopy(wifiTraffic);
  }

  public WiFiOn(long localTimeMsSince1970, Traffic wifiTraffic)
  {
    super(TCode.EWiFiOn);

    Set(localTimeMsSince1970, wifiTraffic);
  }

  public final Traffic WiFiTraffic()
  {
    return new Traffic(mWiFiTraffic);
  }
}
