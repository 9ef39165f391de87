/*
 * Supplies the behavior cache files found under a given directory path.
 */
package com.bratenor.behave;

import com.bratenor.lang.WfUnknownItf;

import java.util.ArrayList;

public interface BehaviorCacheDataProviderItf extends WfUnknownItf
{
	ArrayList<BehaviorCacheFileDataItf> BehaviorCacheDataProvider_GetCacheFiles(String dirPath);
}
