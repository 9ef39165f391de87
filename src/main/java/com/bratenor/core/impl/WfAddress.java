/*
 * Holds a country, state, city and street, set once at creation and read back through the address
 * interface getters. There is no setter, so a second instance with the same values comes from
 * Duplicate.
 */
package com.bratenor.core.impl;

import com.bratenor.core.WfAddressItf;

/** 
 * WeFi's implementation of a Address item.
 */
public class WfAddress implements WfAddressItf
   {
   private String mCountry;
   private String mState;
   private String mCity;
   private String mStreet;
   
   public static WfAddress Create(String Country, String State, String City, String Street)
      {
      WfAddress self = new WfAddress(Country, State, City, Street);
      return self;   
      }

   /**
    * A null source yields null. Otherwise a new object is built through Create from the same four
    * String references, which is fine because Strings are immutable.
    */
   public static WfAddress Duplicate(WfAddress source)
      {
      return (source == null ? null :
         Create(source.mCountry, source.mState, source.mCity, source.mStreet));
      }
   
   private WfAddress(String Country, String State, String City, String Street)
      {
      mCountry = Country;
      mState = State;
      mCity = City;
      mStreet = Street;
      }
   
   // overrides of WfAddressItf
   
   public String GetCountry()
      {
      return mCountry;
      }
   
   public String GetState()
      {
      return mState;
      }
   
   public String GetCity()
      {
      return mCity;
      }
   
   public String GetStreet()
      {
      return mStreet;
      }
   }
