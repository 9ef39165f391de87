package com.bratenor.core.impl;

import com.bratenor.core.AccessPointItf;
import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.types.WfCellItf;

/**
 * Connection picker item.
 */
public class ConnPickerItem implements ConnPickerItemItf
   {
   //Attributes   
   TConnPickerItemType mType;      //Item type
   /**
    * The factories set at most one of mAccessPoint and mCellular, leaving the other null;
    * Create(aType) leaves both null. Only the constructor in this class assigns these fields.
    */
   AccessPointItf mAccessPoint;   //Item's access point, if any   
   WfCellItf mCellular;            //Item's cellular parameters if cellular

   /**
    * Create a new connection picker item.
    * @param aType Item type
    * @return The new item
    */
   public static ConnPickerItem Create(TConnPickerItemType aType)
      {
      AccessPointItf nullAp = null;
      WfCellItf nullCell = null;
      
      // All three factories go through the one private constructor, so every item is built with
      // exactly these three fields.
      ConnPickerItem self = new ConnPickerItem(aType, nullAp, nullCell);
      return self;
      }

   /**
    * Create a new connection picker item for ap based item.
    * @param aType Item type
    * @param aAccessPoint Item's access point, if any
    * @return The new item
    */
   public static ConnPickerItem Create(TConnPickerItemType aType, AccessPointItf aAccessPoint)
      {
      WfCellItf nullCell = null;
      
      ConnPickerItem self = new ConnPickerItem(aType, aAccessPoint, nullCell);
      return self;
      }
   
   /**
    * Create a new connection picker item for cellular based item.
    * @param aType Item type
    * @param aCellular Item's cellular parameters
    * @return The new item
    */
   public static ConnPickerItem Create(TConnPickerItemType aType, WfCellItf aCellular)
      {
      AccessPointItf nullAp = null;
      
      ConnPickerItem self = new ConnPickerItem(aType, nullAp, aCellular);
      return self;
      }
   
   /**
    * Constructor
    * @param aType Item type
    * @param aAccessPoint Item's access point, if any
    * @param aCellular Item's cellular parameters if any
    */
   private ConnPickerItem(TConnPickerItemType aType, AccessPointItf aAccessPoint, WfCellItf aCellular)
      {
      mType = aType;
      mAccessPoint = aAccessPoint;  
      mCellular = aCellular;      
      }
   
   public TConnPickerItemType GetType()
      {
      return mType;
      }

   /**
    * Returns the stored reference, or null for non-AP items. No copy is made, so callers share the
    * object passed to Create.
    */
   public AccessPointItf GetAccessPoint()
      {
      return mAccessPoint;
      }
   
   /**
    * Null unless the item was made with the cellular factory.
    */
   public WfCellItf GetCellular()
      {
      return mCellular;
      }
   }
