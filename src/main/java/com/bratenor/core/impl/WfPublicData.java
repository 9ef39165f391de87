/*
 * Holds an immutable triple of category, name and description, built only through Create or
 * Duplicate and exposed through read-only getters.
 */
package com.bratenor.core.impl;

import com.bratenor.core.WfPublicDataItf;
import com.bratenor.srvr.TCategory;

public class WfPublicData implements WfPublicDataItf
{
  public static WfPublicData Create (TCategory category, String name, String description)
  {
    WfPublicData self = new WfPublicData (category, name, description);
    return self;
  }//Create
  
  /**
   * Returns null for null input; the copy shares the same category and string references, which is
   * enough since no setters exist to change them.
   */
  public static WfPublicData Duplicate (WfPublicData other)
  {
    return other == null ? null :
          Create (other.mCategory, other.mName, other.mDescription);
  }//Duplicate
  
  private WfPublicData (TCategory category, String name, String description)
  {
    mCategory = category;
    mName = name;
    mDescription = description;
  }//WfPublicData

  @Override
  public TCategory GetCategory ()
  {
    return mCategory;
  }

  @Override
  public String GetName ()
  {
    return mName;
  }

  @Override
  public String GetDescription ()
  {
    return mDescription;
  }

  private TCategory mCategory;
  private String mName;
  private String mDescription;
}//WfPublicData
