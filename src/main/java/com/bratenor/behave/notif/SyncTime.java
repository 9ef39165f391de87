/*
 * Notification bundling three clocks read together: the local time goes to BaseNotif through
 * DoSet, while the GMT and server times stay here. All three count milliseconds since 1970, so a
 * difference such as server 1000 minus local 400 gives a 600 ms offset between those clocks.
 */
package com.bratenor.behave.notif;

/**
 * Local, GMT and server times taken at one moment, from the server's answer.
 */
public class SyncTime extends BaseNotif
{
  private long mGmtTimeMsSince1970 = 0;
  private long mServerTimeMsSince1970 = 0;

  public void Set(long localTimeMsSince1970, long gmtTimeMsSince1970, long serverTimeMsSince1970)
  {
    super.DoSet(localTimeMsSince1970);

    mGmtTimeMsSince1970    = gmtTimeMsSince1970;
    mServerTimeMsSince1970 = serverTimeMsSince1970;
  }

  public SyncTime(long localTimeMsSince1970, long gmtTimeMsSince1970, long serverTimeMsSince1970)
  {
    super(TCode.ESyncTime);

    Set(localTimeMsSince1970, gmtTimeMsSince1970, serverTimeMsSince1970);
  }

  public long GmtTimeMsSince1970()
  {
    return mGmtTimeMsSince1970;
  }

  public long ServerTimeMsSince1970()
  {
    return mServerTimeMsSince1970;
  }
}
