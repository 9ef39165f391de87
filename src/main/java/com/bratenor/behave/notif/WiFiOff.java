/*
 * Records a timestamp-only notification tagged EWiFiOff; Set and the constructor both reach the
 * base DoSet to store the time.
 */
package com.bratenor.behave.notif;

public class WiFiOff extends BaseNotif
{
 public void Set(long localTimeMsSince1970)
 {
   super.DoSet(localTimeMsSince1970);
 }

 public WiFiOff(long localTimeMsSince1970)
 {
   super(TCode.EWiFiOff);

   DoSet(localTimeMsSince1970);
 }
}
