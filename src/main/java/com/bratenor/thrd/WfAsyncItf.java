/*
 * A unit of background work with a single entry point that returns an int.
 */
package com.bratenor.thrd;

import com.bratenor.lang.WfUnknownItf;

/**
 * A long operation that ThreadsFactoryItf.LaunchAsyncOperation runs on its own thread.
 */
public interface WfAsyncItf extends WfUnknownItf
{
	int StartLongOperation();
}
