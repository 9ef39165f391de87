/*
 * Records a timestamp-only notification tagged EAbortCurrentMeasurement; the constructor fixes the
 * code, then DoSet stores the time.
 */
package com.bratenor.behave.notif;

public class AbortCurrentMeasurement extends BaseNotif
{
 public void DoSet(long localTimeMsSince1970)
 {
   super.DoSet(localTimeMsSince1970);
 }

 public AbortCurrentMeasurement(long localTimeMsSince1970)
 {
   super(TCode.EAbortCurrentMeasurement);
   DoSet(localTimeMsSince1970);
 }
}
