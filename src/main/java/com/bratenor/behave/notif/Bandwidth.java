/*
 * Records a notification tagged EBandwidth that holds a connection type and a rate in bits per
 * second; Set stores both with the timestamp, and the constructor routes through it.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TConnType;

public class Bandwidth extends BaseNotif
{
  private TConnType mConnType = TConnType.CNT_LAN;
  /**
   * Held as an int, so a rate above Integer.MAX_VALUE (2147483647 bit/s) cannot be stored.
   */
  private int     mBitsPerSecond;

  public void Set(long localTimeMsSince1970, TConnType connType,int bitsPerSecond)
  {
    super.DoSet(localTimeMsSince1970);

    mConnType = connType;
    mBitsPerSecond = bitsPerSecond;
  }

  public Bandwidth(long localTimeMsSince1970, TConnType connType, int bitsPerSecond)
  {
    super(TCode.EBandwidth);

    Set(localTimeMsSince1970, connType, bitsPerSecond);
  }

  public int BitsPerSecond()
  {
    return mBitsPerSecond;
  }

  public TConnType ConnType() { return mConnType; }

}
