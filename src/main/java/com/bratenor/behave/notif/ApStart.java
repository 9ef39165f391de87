/*
 * Records a notification tagged EApStart that holds a profile status and a Wi-Fi traffic snapshot
 * along with the timestamp. The constructor hands the code to the base class and then delegates to
 * Set, which can also be called later to refill the same object.
 */
package com.bratenor.behave.notif;

import com.bratenor.behave.Traffic;
import com.bratenor.types.hes.TProfileStatus;

public class ApStart extends BaseNotif
{
  private TProfileStatus mProfileStatus = TProfileStatus.PFS_UNKNOWN;
  private Traffic        mWiFiTrafficBefore = new Traffic();

  public void Set(long localTimeMsSince1970, TProfileStatus profileStatus, Traffic wifiTrafficBefore)
  {
    super.DoSet(localTimeMsSince1970);

    mProfileStatus = profileStatus;
    mWiFiTrafficBefore.Copy(wifiTrafficBefore);
  }

  public ApStart(long localTimeMsSince1970, TProfileStatus profileStatus, Traffic wifiTrafficBefore)
  {
    super(TCode.EApStart);

    Set(localTimeMsSince1970, profileStatus, wifiTrafficBefore);
  }

  public final Traffic WiFiTrafficBefore()
  {
    // Builds a new Traffic from the stored one instead of returning the field itself.
    return new Traffic(mWiFiTrafficBefore);
  }
  public TProfileStatus ProfileStatus() { return mProfileStatus; }
}
