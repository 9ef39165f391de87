/*
 * Records a timestamp-only notification tagged ECellOff; the constructor sets the code, then DoSet
 * records the time.
 */
package com.bratenor.behave.notif;

public class CellOff extends BaseNotif
{
  public void DoSet(long localTimeMsSince1970)
  {
    super.DoSet(localTimeMsSince1970);
  }

  public CellOff(long localTimeMsSince1970)
  {
    super(TCode.ECellOff);
    DoSet(localTimeMsSince1970);
  }
}
