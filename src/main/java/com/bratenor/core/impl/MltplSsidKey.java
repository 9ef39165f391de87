/*
 * Combines an SSID, an encryption mode and a beacon type into one key value. Equals matches only
 * when all three agree, and hashCode is built from the same three fields, so keys that compare
 * equal also hash alike.
 */
package com.bratenor.core.impl;

import com.bratenor.core.type.TBeaconType;
import com.bratenor.core.type.TEncMode;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.Ssid;

public class MltplSsidKey implements WfUnknownItf
   {
   protected Ssid mSsid;
   protected TEncMode mEncMode;
   protected TBeaconType mType;
   
   /**
    * Rejects a null SSID before construction. The encryption mode and type are not checked, yet
    * hashCode calls ordinal() on both, so callers must pass non-null values.
    */
   public static MltplSsidKey Create(Ssid aSsid, TEncMode aEncMode, TBeaconType aType)
      {
      if (aSsid == null)
         {
         throw new IllegalArgumentException("ssid must be valid");
         }
      MltplSsidKey self = new MltplSsidKey(aSsid, aEncMode, aType);
      return self;   
      }
   
   private MltplSsidKey(Ssid aSsid, TEncMode aEncMode, TBeaconType aType)
      {
      mSsid = aSsid;
      mEncMode = aEncMode;
      mType = aType;
      
      if (aSsid == null)
         {
         throw new IllegalArgumentException("ssid must be valid");
         }
      }
      
   // overrides of Object 
   
   @Override
   public int hashCode()
      {
      // Packs the type ordinal above bit 8 and the encryption-mode ordinal below it. For example,
      // type ordinal 2 and mode ordinal 1 give 512 + 1 = 513.
      int value = (mType.ordinal() << 8);
      value += mEncMode.ordinal();     
      final int prime = 31;
      int result = 1;
      // The SSID hash is offset by 961 (31 * 31), then multiplied by 31 before the packed value is
      // added.
      result = prime * prime + mSsid.hashCode();
      result = prime * result + value;
      return result;
      }

   /**
    * Checks identity, null and exact class first, then compares the enum fields by reference. The
    * SSID's own equals is called last.
    */
   public boolean equals(Object obj) 
      {
      boolean result;
      if (this == obj)
         {
         result = true;
         }
      else if (obj == null)
         {
         result = false;
         }
      else if (getClass() != obj.getClass())
         {
         result = false;
         }
      else if (mType != ((MltplSsidKey)obj).mType)
         {
         result = false;
         }
      else if (mEncMode != ((MltplSsidKey)obj).mEncMode)
         {
         result = false;
         }
      else
         {
         Ssid otherSsid = ((MltplSsidKey)obj).mSsid;
         result = mSsid.equals(otherSsid);
         }
      
      return result;
      }  
   }
