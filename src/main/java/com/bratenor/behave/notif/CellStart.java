/*
 * Records a timestamp-only notification tagged ECellStart; the constructor sets the code, then
 * DoSet records the time.
 */
package com.bratenor.behave.notif;

public class CellStart extends BaseNotif
{
  public void DoSet(long localTimeMsSince1970)
  {
    super.DoSet(localTimeMsSince1970);
  }

  public CellStart(long localTimeMsSince1970)
  {
    super(TCode.ECellStart);
    DoSet(localTimeMsSince1970);
  }
}
