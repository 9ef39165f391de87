/*
 * Notification carrying a success flag. The constructor fixes the code EBehaviorReportDone and
 * fills the time and flag through Set, which a caller may call again to refill the same object.
 */
package com.bratenor.behave.notif;

/**
 * Tells the behavior manager whether the behavior report it handed out reached the server.
 */
public class BehaviorReportDone extends BaseNotif
{
  private boolean mSuccess = false;

  public void Set(long localTimeMsSince1970, boolean success)
  {
    super.DoSet(localTimeMsSince1970);

    mSuccess = success;
  }

  public BehaviorReportDone(long localTimeMsSince1970, boolean success)
  {
    super(TCode.EBehaviorReportDone);

    Set(localTimeMsSince1970, success);
  }

  public boolean Success()
  {
    return mSuccess;
  }
}
