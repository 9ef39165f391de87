/*
 * Notification carrying the CNR, spot id and integer failure reason of a failed premium login. The
 * constructor fixes code EPremiumLoginFailure and fills the fields through Set. The spot id starts
 * as an empty string, but Set stores whatever is given, null included.
 */
package com.bratenor.behave.notif;

/**
 * A premium login failed on a spot.
 */
public class WeFiPremiumLoginFailure extends BaseNotif
{
  private long   mCnr = 0;
  private String mSpotId = "";
  private int    mFailReason = 0;

  public void Set(long localTimeMsSince1970, long cnr, String spotId, int failReason)
  {
    super.DoSet(localTimeMsSince1970);

    mCnr        = cnr;
    mSpotId     = spotId;
    mFailReason = failReason;
  }

  public WeFiPremiumLoginFailure(long localTimeMsSince1970, long cnr, String spotId, int failReason)
  {
    super(TCode.EPremiumLoginFailure);

    Set(localTimeMsSince1970, cnr, spotId, failReason);
  }

  public long Cnr()
  {
    return mCnr;
  }

  public String SpotId()
  {
    return mSpotId;
  }

  public int FailReason()
  {
    return mFailReason;
  }
}
