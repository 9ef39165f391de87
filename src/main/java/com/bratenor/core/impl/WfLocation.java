/*
 * Holds one mutable geographic point: latitude and longitude in fractional degrees, the mapping
 * type and the mapper's cnu. Instances come only from Create or Duplicate, since the constructor
 * is private, and the setters then change fields in place. GetServerReport turns the current
 * coordinates and map type into a LocationReq, reading whatever values the setters last stored.
 */
package com.bratenor.core.impl;

import com.bratenor.core.WfLocationItf;
import com.bratenor.types.hes.TMapType;

import wefi.cl.LocationReq;

public class WfLocation implements WfLocationItf
{
  public static WfLocation Create (double latidude,
                                   double longitude,
                                   TMapType mapType,
                                   long mapperCnu)
  {
    WfLocation self = new WfLocation (latidude,
                                      longitude,
                                      mapType,
                                      mapperCnu);
    return self;
  }//Create

  /**
   * Returns null for a null source; otherwise builds a new instance from the source's four fields,
   * so later setter calls on either object do not affect the other.
   */
  public static WfLocation Duplicate (WfLocation other)
  {
    return other == null ? null :
          Create (other.mLatitude,
                  other.mLongitude,
                  other.mMapType,
                  other.mMapperCnu);
  }//Duplicate
  
  private WfLocation (double latidude,
                      double longitude,
                      TMapType mapType,
                      long mapperCnu)
  {
    mLatitude = latidude;
    mLongitude = longitude;
    mMapType = mapType;
    mMapperCnu = mapperCnu;
  }//WfLocation
  
    /**
     * Return location latitude in fractional degrees
    */
    @Override
    public double GetLatitude  ()
    {
      return mLatitude;
    }//GetLatitude
    
    public void SetLatitude (double value)
    {
      mLatitude = value;
    }//SetLatitude
    
    /**
     * Return location longitude in fractional degrees
    */
    @Override
    public double GetLongitude ()
    {
      return mLongitude;
    }//GetLongitude
    
    public void SetLongitude (double value)
    {
      mLongitude = value;
    }//SetLongitude
    
    /**
     * Type of mapping
    */
    @Override
    public TMapType GetMapType ()
    {
      return mMapType;
    }//GetMapType
    
    public void SetMapType (TMapType value)
    {
      mMapType = value;
    }//SetMapType

    /**
     * Describes who mapped it - km.cnu of the mapper
    */
    @Override
    public long GetMapperCnu ()
    {
      return mMapperCnu;
    }//GetMapperCnu
    
    public void SetMapperCnu (long value)
    {
      mMapperCnu = value;
    }//SetMapperCnu

    //------------------------------------------------
    public LocationReq GetServerReport ()
    {
      // Copies latitude, longitude and the integer form of the map type; mMapType must be non-null
      // here or the call throws. The error flag is always sent as 0, and the mapper cnu is not
      // part of the request.
      LocationReq req = new LocationReq ();
      req.setLat(mLatitude);
      req.setLongt(mLongitude);
      req.setMapType(mMapType.FromEnumToInt());
      req.setMapErrorFlag(0);
      return req;
    }//GetServerReport
    //========================= PRIVATE ====================================
    private double    mLatitude;                //!< latidude in fractional degrees
    private double    mLongitude;               //!< longitude in fractional degrees
    private TMapType  mMapType;                 //!< type of mapping
    /**
     * Not read by GetServerReport; it is reached only through GetMapperCnu and carried over by
     * Duplicate.
     */
    private long    mMapperCnu;               //!< km.cnu of the mapper

}//WfLocation
