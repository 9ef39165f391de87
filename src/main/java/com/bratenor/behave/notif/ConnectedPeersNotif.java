/*
 * Notification carrying an error flag and a peer list. Set never calls DoSet, so the inherited
 * local time stays 0, and it stores the list by reference, so changes the caller later makes to it
 * show through GetList.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;

import java.util.ArrayList;

/**
 * MAC addresses of the peers found on the connected Wi-Fi network. It carries no time of its
 * own; the behavior manager does not read one.
 */
public class ConnectedPeersNotif extends BaseNotif
{
  private boolean          mError = false;
  /**
   * The list as given, null included.
   */
  private ArrayList<Bssid> mList = null;

  public void Set(boolean error, ArrayList<Bssid> list)
  {
    mError = error;
    mList  = list;
  }

  public ConnectedPeersNotif(boolean error, ArrayList<Bssid> list)
  {
    super(TCode.EConnectedPeers);

    Set(error, list);
  }

  public boolean GetError()
  {
    return mError;
  }

  public ArrayList<Bssid> GetList()
  {
    return mList;
  }
}
