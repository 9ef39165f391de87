/*
 * Callback that WfConfig.Construct calls once, before loading the mandatory branches, so callers
 * can add suppliers.
 */
package com.bratenor.conf;

public interface WfConfigInitItf 
{
	void WfConfigInit_InitBranches ( WfConfigItf config );
}
