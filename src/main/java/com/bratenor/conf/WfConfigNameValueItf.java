/*
 * Read-only pair of a value's name and its value, as GetValues lists them.
 */
package com.bratenor.conf;

import com.bratenor.lang.WfUnknownItf;

public interface WfConfigNameValueItf extends WfUnknownItf
{
	String GetName();
	WfConfigValueItf GetValue();
}
