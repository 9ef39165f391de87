/*
 * Notification carrying a connection type and a latency in milliseconds; the constructor fixes
 * code ELatency and routes both values through Set. The CNT_LAN and 0 defaults hold only until Set
 * runs, and the constructor always runs it, so both are overwritten even when a null type is
 * passed.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TConnType;

/**
 * Records a latency for one connection type at a local time.
 */
public class Latency extends BaseNotif
{
  private TConnType mConnType = TConnType.CNT_LAN;
  private long      mMilliSeconds = 0;

  public void Set(long localTimeMsSince1970, TConnType connType, long milliSeconds)
  {
    super.DoSet(localTimeMsSince1970);

    mConnType     = connType;
    mMilliSeconds = milliSeconds;
  }

  public Latency(long localTimeMsSince1970, TConnType connType, long milliSeconds)
  {
    super(TCode.ELatency);

    Set(localTimeMsSince1970, connType, milliSeconds);
  }

  public TConnType ConnType()
  {
    return mConnType;
  }

  public long MilliSeconds()
  {
    return mMilliSeconds;
  }
}
