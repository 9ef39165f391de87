/*
 * Records a notification tagged EWeFiStartsConnecting that holds the TWeFiConnMode a connection
 * attempt uses. The field starts as WCM_AUTOMATIC, and the constructor's call to Set replaces it.
 */
package com.bratenor.behave.notif;

public class WeFiStartsConnecting extends BaseNotif
{
  private TWeFiConnMode mConnectingMode = TWeFiConnMode.WCM_AUTOMATIC;

  public void Set(long localTimeMsSince1970, TWeFiConnMode connectingMode)
  {
    super.DoSet(localTimeMsSince1970);

    mConnectingMode = connectingMode;
  }

  public WeFiStartsConnecting(long localTimeMsSince1970, TWeFiConnMode connectingMode)
  {
    super(TCode.EWeFiStartsConnecting);

    Set(localTimeMsSince1970, connectingMode);
  }

  public TWeFiConnMode ConnectingMode()
  {
    return mConnectingMode;
  }
}
