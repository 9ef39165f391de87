/*
 * Records a timestamp-only notification tagged EWiFiNetworkConnected; the constructor sets the
 * code, then DoSet stores the time.
 */
package com.bratenor.behave.notif;

public class WiFiNetworkConnected extends BaseNotif
{
  public void DoSet(long localTimeMsSince1970)
  {
    super.DoSet(localTimeMsSince1970);
  }

 public WiFiNetworkConnected(long localTimeMsSince1970)
 {
   super(TCode.EWiFiNetworkConnected);
   DoSet(localTimeMsSince1970);
 }
}
