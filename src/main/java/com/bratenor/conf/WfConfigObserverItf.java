/*
 * Callbacks split by kind of change: a changed value reports old and new, a created one only the
 * new value, a removed one only the old value.
 */
package com.bratenor.conf;

import com.bratenor.lang.WfUnknownItf;

/**
 * Registered with WfConfigItf.AddObserver; told about the values at and below the observed path.
 */
public interface WfConfigObserverItf extends WfUnknownItf
{
	void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue);
	void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf value);
	void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf oldValue);
}
