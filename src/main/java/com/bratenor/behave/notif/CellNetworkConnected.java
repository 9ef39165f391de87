/*
 * Records a notification tagged ECellNetworkConnected that holds received and sent byte counts
 * with the timestamp. The constructor sets the code first, then Set fills the counters; Set can be
 * called again to reuse the object.
 */
package com.bratenor.behave.notif;

public class CellNetworkConnected extends BaseNotif
{
 private long    mReceivedBytes;
 private long    mSentBytes;

 public void Set(long localTimeMsSince1970, long receivedBytes, long sentBytes)
 {
   super.DoSet(localTimeMsSince1970);

   mReceivedBytes = receivedBytes;
   mSentBytes     = sentBytes;
 }

 public CellNetworkConnected(long localTimeMsSince1970, long receivedBytes, long sentBytes)
 {
   super(TCode.ECellNetworkConnected);

   Set(localTimeMsSince1970, receivedBytes, sentBytes);
 }

 public long ReceivedBytes()
 {
   return mReceivedBytes;
 }

 public long SentBytes()
 {
   return mSentBytes;
 }
}
