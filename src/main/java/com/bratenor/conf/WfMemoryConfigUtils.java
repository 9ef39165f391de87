/*
 * Holds the naming rule for array element keys as one static helper.
 */
package com.bratenor.conf;

class WfMemoryConfigUtils
{
	/**
	 * Name of the sub key that holds array element index, e.g. "item3".
	 */
	public static String GetArrayKeyName(int index)
	{
		return "item" + index;
	}
}
