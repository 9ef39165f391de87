/*
 * Storage writes one of these tags as an int32 before each item; reading an unknown tag aborts the
 * read.
 */
package com.bratenor.behave;

public class TStorageItemType
{
  /** Regular measurement */
  public final static int SIT_WIFI_MEASUREMENT = 1;
  
  /** Event */
  public final static int SIT_EVENT = 2;

  /** Cellular measurement */
  public final static int SIT_CELL_MEASUREMENT = 3;
}
