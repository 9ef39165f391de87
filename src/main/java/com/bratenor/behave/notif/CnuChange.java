/*
 * Notification holding one CNU value. The constructor sets code ECnuChange and fills the time and
 * value through Set, which can refill it later.
 */
package com.bratenor.behave.notif;

/**
 * The client number (CNU) the server assigned.
 */
public class CnuChange extends BaseNotif
{
  private long mCnu = 0;

  public void Set(long localTimeMsSince1970, long cnu)
  {
    super.DoSet(localTimeMsSince1970);

    mCnu = cnu;
  }

  public CnuChange(long localTimeMsSince1970, long cnu)
  {
    super(TCode.ECnuChange);

    Set(localTimeMsSince1970, cnu);
  }

  public long Cnu()
  {
    return mCnu;
  }
}
