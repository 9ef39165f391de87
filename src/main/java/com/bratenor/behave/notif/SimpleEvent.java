/*
 * Records a notification tagged ESimpleEvent for one-off device or application events. Set
 * translates the caller's TSimpleEventType into a TRecType, and RecType exposes only that
 * translated value, because the original input is not kept.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TRecType;

public class SimpleEvent extends BaseNotif
{
	private TRecType           mRecType = TRecType.RTP_FAIL_ASSOCIATE;

  // Maps a simple event type to the matching record type
  static private TRecType  TSimpleEventType2TRecType(TSimpleEventType simpleEventType)
  {
    // Each of the six TSimpleEventType constants has a case; for example, SET_ENTER_HIBERNATE
    // yields RTP_ENTER_HIBERNATE. Only a constant added to the enum without a case here reaches
    // the default, and a null argument throws NullPointerException at the switch.
    switch (simpleEventType)
    {
    case SET_CELLULAR_MODEM_INSERT:
      return TRecType.RTP_CELL_INSERT;
    case SET_CELLULAR_MODEM_EJECT:
      return TRecType.RTP_CELL_EJECT;
    case SET_ENTER_HIBERNATE:
      return TRecType.RTP_ENTER_HIBERNATE;
    case SET_RETURN_FROM_HIBERNATE:
      return TRecType.RTP_RETURN_FROM_HIBERNATE;
    case SET_WEFI_CRASH:
      return TRecType.RTP_WEFI_CRASH;
    case SET_DEVICE_SHUTDOWN:
      return TRecType.RTP_DEVICE_SHUTDOWN;
    default:
      throw new IllegalArgumentException("Unsupported TSimpleEventType: " + simpleEventType);
    }
  }

  public void Set(long localTimeMsSince1970, TSimpleEventType recType)
  {
    super.DoSet(localTimeMsSince1970);

    // DoSet has already run, so if this mapping throws, the object is left with the new timestamp
    // but its previous record type.
    mRecType = TSimpleEventType2TRecType(recType);
  }

  public SimpleEvent(long localTimeMsSince1970, TSimpleEventType recType)
  {
    super(TCode.ESimpleEvent);

    Set(localTimeMsSince1970, recType);
  }

	public TRecType RecType()
	{
		return mRecType;
	}
}
