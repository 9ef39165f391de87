/*
 * Holds what every notification shares: a code fixed once by the subclass constructor, and a local
 * time that stays 0 until a subclass Set passes it to DoSet.
 */
package com.bratenor.behave.notif;

import com.bratenor.lang.WfUnknownItf;

/**
 * Base of every behavior notification: the code BehaviorMgr.Notify switches on and the local
 * time the notification was set at.
 */
public abstract class BaseNotif implements WfUnknownItf
{
  private final TCode mCode;
  private long        mLocalTimeMsSince1970 = 0;

  protected BaseNotif(TCode code)
  {
    mCode = code;
  }

  /**
   * Protected, so the time changes only through a subclass Set, which can be called again to
   * refill the same object.
   */
  protected void DoSet(long localTimeMsSince1970)
  {
    mLocalTimeMsSince1970 = localTimeMsSince1970;
  }

  public TCode Code()
  {
    return mCode;
  }

  public long LocalTimeMsSince1970()
  {
    return mLocalTimeMsSince1970;
  }
}
