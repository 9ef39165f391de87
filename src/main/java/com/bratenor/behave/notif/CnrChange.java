/*
 * Notification pairing a BSSID with a CNR value. The constructor fixes the code ECnrChange and
 * fills the fields through Set.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;

/**
 * The server gave a CNR for the connected BSSID.
 */
public class CnrChange extends BaseNotif
{
  /**
   * A copy of the given BSSID, or null when none was given.
   */
  private Bssid mBssid = null;
  private long  mCnr = 0;

  public void Set(long localTimeMsSince1970, Bssid bssid, long cnr)
  {
    super.DoSet(localTimeMsSince1970);

    // The copy constructor runs only for a non-null BSSID, so a null argument is stored as null,
    // and later changes to the caller's object don't reach this one.
    mBssid = (bssid != null) ? new Bssid(bssid) : null;
    mCnr   = cnr;
  }

  public CnrChange(long localTimeMsSince1970, Bssid bssid, long cnr)
  {
    super(TCode.ECnrChange);

    Set(localTimeMsSince1970, bssid, cnr);
  }

  public final Bssid GetBssid()
  {
    return mBssid;
  }

  public long Cnr()
  {
    return mCnr;
  }
}
