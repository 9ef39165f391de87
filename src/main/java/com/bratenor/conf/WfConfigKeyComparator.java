/*
 * Compares full paths with String.compareTo, which goes by UTF-16 code units and puts a prefix
 * first, e.g. "/wefi" before "/wefi/general". The private constructor leaves Create as the only
 * way to get one.
 */
package com.bratenor.conf;

import java.util.Comparator;

/**
 * Orders keys by full path. A parent's path is a prefix of its children's paths, so a parent
 * section is always written before its children, as WfConfigFileParser requires.
 */
class WfConfigKeyComparator implements Comparator<WfConfigKeyItf>
{
	public static WfConfigKeyComparator Create()
	{
		WfConfigKeyComparator self = new WfConfigKeyComparator();
		return self;
	}

	@Override
	public int compare(WfConfigKeyItf first, WfConfigKeyItf second)
	{
		return first.GetFullPath().compareTo(second.GetFullPath());
	}

	private WfConfigKeyComparator()
	{
	}
}
