/*
 * Tracks the current cell data, a quality value and a connected flag, and converts cell data to
 * the Hessian CellData type. Setters and the cell-data getters hold the object's lock and pass
 * values through WfCell.CopyInterface. A cell counts as connected only when data is present and
 * the flag is set.
 */
package com.bratenor.core.impl;

import com.bratenor.core.WfCellMgrItf;
import com.bratenor.types.WfCell;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TCellNetworkType;

import wefi.cl.CellData;

/**
 * WeFi's implementation of the Cell Manager.
 */
public class WfCellMgr implements WfCellMgrItf
   {
   private WfCellItf mCellData;
   private int mCellQuality;
   private boolean mCellConnected;
   
   public static WfCellMgr Create()
      {
      WfCellMgr self = new WfCellMgr();
      return self;   
      }
   
   /**
    * Casting to the concrete class throws ClassCastException if the interface comes from another
    * implementation.
    */
   public static WfCellMgr UpCast(WfCellMgrItf itf)
      {
      WfCellMgr mgr = (WfCellMgr)itf;
      return mgr;
      }
   
   /**
    * Null input gives a null result. The network type is sent as its integer form from
    * FromEnumToInt.
    */
   public static CellData ToHessian(WfCellItf cellData)
      {
      CellData hessianData = null;
      if (cellData != null)
         {
         hessianData = new CellData();
         TCellNetworkType networkType = cellData.GetNetworkType(); 
         hessianData.setApn(cellData.GetApn());
         hessianData.setCellId(cellData.GetCellId());
         hessianData.setImsi(cellData.GetImsi());
         hessianData.setLac(cellData.GetLac());
         hessianData.setNetworkType(networkType.FromEnumToInt());         
         }
         
      return hessianData;
      }
   
   // overrides of WfCellMgrItf   
   
   public WfCellItf GetCellData()
      {
      synchronized(this)
         {
         WfCellItf result = WfCell.CopyInterface(mCellData);
         return result;
         }
      }

   /**
    * Read without the lock; the value is 0 until SetCellQuality is called.
    */
   public int GetCellQuality()
      {   
      return mCellQuality;      
      }
   
   public WfCellItf GetConnectedCell()
      {
      WfCellItf result = null;
      synchronized(this)
         {
         // The check and the read happen under one lock hold, so a concurrent disconnect cannot
         // split them.
         if (IsCellConnected() == true)
            {
            result = WfCell.CopyInterface(mCellData);
            }
         return result;
         }
      }
  
   public void SetCellConnected(WfCellItf cellData)
      {
      synchronized(this)
         {
         mCellData = WfCell.CopyInterface(cellData);
         mCellConnected = true;
         }
      }
  
   /**
    * Clears only the flag and keeps mCellData, so GetCellData and IsCellAvailable still report the
    * last cell.
    */
   public void SetCellDisconnected()
      {
      synchronized(this)
         {
         mCellConnected = false;
         }
      }
   
   public boolean IsCellAvailable()
      {
      return (mCellData != null);
      }
   
   public boolean IsCellConnected()
      {
      return (IsCellAvailable() == true) && (mCellConnected == true); 
      }
   
   /**
    * Leaves the connected flag as it is, so after an earlier SetCellConnected the new data becomes
    * the connected cell.
    */
   public void SetCellData(WfCellItf cellData)
      {
      synchronized(this)
         {
         mCellData = WfCell.CopyInterface(cellData);          
         }
      }

   public void SetCellQuality(int quality)
      {
      synchronized(this)
         {
         mCellQuality = quality;
         }
      }
   
   private WfCellMgr()
      {
      }
   }
