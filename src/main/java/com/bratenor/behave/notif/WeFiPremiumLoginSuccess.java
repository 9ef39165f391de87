/*
 * Notification carrying the CNR and spot id of a successful premium login. Code
 * EPremiumLoginSuccess is fixed in the constructor, and values go through Set, which stores the
 * spot id as given, null included.
 */
package com.bratenor.behave.notif;

/**
 * A premium login succeeded on a spot.
 */
public class WeFiPremiumLoginSuccess extends BaseNotif
{
  private long   mCnr = 0;
  private String mSpotId = "";

  public void Set(long localTimeMsSince1970, long cnr, String spotId)
  {
    super.DoSet(localTimeMsSince1970);

    mCnr    = cnr;
    mSpotId = spotId;
  }

  public WeFiPremiumLoginSuccess(long localTimeMsSince1970, long cnr, String spotId)
  {
    super(TCode.EPremiumLoginSuccess);

    Set(localTimeMsSince1970, cnr, spotId);
  }

  public long Cnr()
  {
    return mCnr;
  }

  public String SpotId()
  {
    return mSpotId;
  }
}
