/*
 * Keeps a WiFi score and a cell score that can be overwritten together with Set or only raised
 * with SetAtLeast.
 */
package com.bratenor.core.impl;

import com.bratenor.lang.WfUnknownItf;

public class WfQuality implements WfUnknownItf
{
  public static WfQuality Create (int wiFiScore, int cellScore)
  {
    WfQuality    self = new WfQuality (wiFiScore, cellScore);

    return self;
  }//Create

  public static WfQuality Duplicate (WfQuality src)
  {
    return (src == null) ? null :
           WfQuality.Create (src.mWiFiScore, src.mCellScore);
  }//Duplicate


  //------------------- getters/setters ---------------------
  public int GetWiFiScore ()
  {
    return mWiFiScore;
  }//GetWiFiScore

  public void Set (int wiFiScore, int cellScore)
  {
    mWiFiScore = wiFiScore;
    mCellScore = cellScore;
  }//Set

  // -1 means the score is unset and is ignored
  public void SetAtLeast (int wiFiScore, int cellScore)
  {
    // Each score changes only if the new value is not -1 and is higher than the current one; for
    // example, with current scores 40 and 50, SetAtLeast(30, 70) leaves WiFi at 40 and lifts cell
    // to 70, while SetAtLeast(-1, 60) leaves WiFi untouched and lifts cell to 60.
    if (wiFiScore != -1)
    {
      if (wiFiScore > mWiFiScore)
        mWiFiScore = wiFiScore;
    }//if

    if (cellScore != -1)
    {
      if (cellScore > mCellScore)
        mCellScore = cellScore;
    }//if
  }//SetAtLeast

  public int GetCellScore ()
  {
    return mCellScore;
  }//GetCellScore

  //=============================== PRIVATE =======================================
  private int mWiFiScore;
  private int mCellScore;
  
  private WfQuality (int wiFiScore, int cellScore)
  {
    mWiFiScore = wiFiScore;
    mCellScore = cellScore;
  }//WfQuality
  
}//WfQuality
