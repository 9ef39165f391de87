/*
 * Notification holding a device count with its local time. The constructor fixes code
 * EConnectedDevices and fills values through Set, which a caller may call again to refill it.
 */
package com.bratenor.behave.notif;

/**
 * Number of devices seen on the connected Wi-Fi network.
 */
public class ConnectedDevices extends BaseNotif
{
  private int mNumDevices = 0;

  public void Set(long localTimeMsSince1970, int numDevices)
  {
    super.DoSet(localTimeMsSince1970);

    mNumDevices = numDevices;
  }

  public ConnectedDevices(long localTimeMsSince1970, int numDevices)
  {
    super(TCode.EConnectedDevices);

    Set(localTimeMsSince1970, numDevices);
  }

  public int NumDevices()
  {
    return mNumDevices;
  }
}
