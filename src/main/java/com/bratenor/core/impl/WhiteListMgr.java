/*
 * Stores a whitelist of SSID strings as HashMap keys and answers whether a given Ssid is on it.
 * Add allocates the map lazily on its first non-empty list and merges entries, so repeated calls
 * accumulate and duplicate SSIDs collapse to one key.
 */
package com.bratenor.core.impl;

import com.bratenor.core.WhiteListItf;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.types.Ssid;

import java.util.ArrayList;
import java.util.HashMap;

public class WhiteListMgr implements WhiteListItf
{
  //========================================================
  public static WhiteListMgr Create ()
  {
    WhiteListMgr    self = new WhiteListMgr ();

    return self;
  }//Create
  
  public void Add (ArrayList<WfStringAdapter> whiteList)
  {
    if (whiteList != null && whiteList.size () != 0)
    {
      VerifyMapAllocated ();
      int        size = whiteList.size ();
      for (int iss = 0 ; iss < size ; ++iss)
      {
        WfStringAdapter    ssid = whiteList.get (iss);
        // Only the key matters; every entry shares the same dummy value.
        mMap.put (ssid, mDummy);
      }//for
    }//list
  }//Add

  @Override
  public boolean IsIncluded (Ssid ssid)
  {
    boolean      res;
    // Before any non-empty Add the answer is false; otherwise ssid must be non-null, and a match
    // relies on WfStringAdapter's equality for the text from toString.
    if (mMap == null || mMap.size () == 0)
      res = false;
    else
    {
      String strSsid = ssid.toString();
      WfStringAdapter adptr = WfStringAdapter.Create (strSsid);
      res = mMap.containsKey (adptr);
    }//else
    return res;
  }//IsIncluded


  //----------------------------------------------------
  //======================= PRIVATE ===========================
  private Integer                  mDummy;
  private HashMap<WfStringAdapter, Integer>  mMap;

  private WhiteListMgr ()
  {
  }//WhiteListMgr

  //----------------------------------------------------
  private void VerifyMapAllocated ()
  {
    if (mMap == null)
    {
      mMap = new HashMap<WfStringAdapter, Integer> ();
      mDummy = new Integer (0);
    }//if
  }//VerifyMapAllocated

}//WhiteListMgr
