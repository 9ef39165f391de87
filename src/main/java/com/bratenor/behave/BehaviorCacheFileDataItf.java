/*
 * Read-only pair of accessors, file id and server timestamp, that a cache file exposes;
 * CommCacheBehaveFileData implements it.
 */
package com.bratenor.behave;

import com.bratenor.lang.WfUnknownItf;

/**
 * One cache file as the behavior manager sees it: the id and server timestamp that pick the
 * provisioning id of a measurement.
 */
public interface BehaviorCacheFileDataItf extends WfUnknownItf
{
	int GetFileId();

	long GetServerTimestamp();
}
