/*
 * Integer tags that identify cache file format versions; CURRENT names the one in use,
 * VERSION_002.
 */
package com.bratenor.cache;

public class TCacheFileVersion
{
	public static final int VERSION_001 = 0xf55f0001; 
	public static final int VERSION_002 = 0xf55f0002; 
	public static final int CURRENT = VERSION_002; 
}
