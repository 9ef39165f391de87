/*
 * Single callback through which a key reports each value change, by full path, to the notifier its
 * supplier provides.
 */
package com.bratenor.conf;

import com.bratenor.lang.WfUnknownItf;

/**
 * Receives every change of a value from the key that holds it. A null old value means the value
 * was created, a null new value that it was removed.
 */
public interface WfConfigNotifyItf extends WfUnknownItf
{
	void WfConfigNotify_OnChange(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue);
}
