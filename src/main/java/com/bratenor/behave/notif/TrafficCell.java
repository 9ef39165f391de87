/*
 * Records a notification tagged ETrafficCell that carries cellular received and sent byte counts
 * as longs. Both start at zero, but the constructor replaces them through Set with the caller's
 * values.
 */
package com.bratenor.behave.notif;

public class TrafficCell extends BaseNotif
{
  private long    mReceivedBytes = 0;
  private long    mSentBytes = 0;

  public void Set(long localTimeMsSince1970, long receivedBytes, long sentBytes)
  {
    super.DoSet(localTimeMsSince1970);

    mReceivedBytes = receivedBytes;
    mSentBytes     = sentBytes;
  }

  public TrafficCell(long localTimeMsSince1970, long receivedBytes, long sentBytes)
  {
    super(TCode.ETrafficCell);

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
