/*
 * Records a notification tagged ECellFound that carries a cellular traffic snapshot. Set fills the
 * object's own Traffic through SafeCopy, and CellTraffic hands out a new Traffic built from it.
 */
package com.bratenor.behave.notif;

import com.bratenor.behave.Traffic;

public class CellFound extends BaseNotif
{
	private Traffic mCellTraffic = new Traffic();

	public CellFound(long localTimeMsSince1970, Traffic cellTraffic)
	{
	   super(TCode.ECellFound);

	   Set(localTimeMsSince1970, cellTraffic);
	}

	public void Set(long localTimeMsSince1970, Traffic cellTraffic)
 {
   super.DoSet(localTimeMsSince1970);

   mCellTraffic.SafeCopy(cellTraffic);
 }

	public final Traffic CellTraffic()
	{
	  return new Traffic(mCellTraffic);
	}
}
