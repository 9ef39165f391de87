/*
 * Records a notification tagged ECellNetworkDisconnected that holds why the cellular link dropped.
 * The reason starts as DSR_UNKNOWN, but the constructor replaces it through Set with the given
 * value, which is stored without a null check.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TDisconnectReason;

public class CellNetworkDisconnected extends BaseNotif
{
 private TDisconnectReason mReason = TDisconnectReason.DSR_UNKNOWN;

 public void Set(long localTimeMsSince1970, TDisconnectReason reason)
 {
   super.DoSet(localTimeMsSince1970);

   mReason = reason;
 }

 public CellNetworkDisconnected(long localTimeMsSince1970, TDisconnectReason reason)
 {
   super(TCode.ECellNetworkDisconnected);

   Set(localTimeMsSince1970, reason);
 }

 public TDisconnectReason Reason()
 {
   return mReason;
 }
}
