package com.bratenor.thrd;

import com.bratenor.lang.WfUnknownItf;

/**
 * A critical section, as returned by ThreadsFactoryItf.CreateCritical
 */
public interface CriticalItf extends WfUnknownItf
{
}
