/*
 * Notification holding a version number. The constructor fixes code EWeFiVersionUpdate and fills
 * the time and version through Set, which can be called again to refill it.
 */
package com.bratenor.behave.notif;

/**
 * The client version changed; the version goes into the version update event.
 */
public class WeFiVersionUpdate extends BaseNotif
{
  private long mVersion = 0;

  public void Set(long localTimeMsSince1970, long version)
  {
    super.DoSet(localTimeMsSince1970);

    mVersion = version;
  }

  public WeFiVersionUpdate(long localTimeMsSince1970, long version)
  {
    super(TCode.EWeFiVersionUpdate);

    Set(localTimeMsSince1970, version);
  }

  public long Version()
  {
    return mVersion;
  }
}
