/*
 * Configuration-init callback for the core; given the config object, it leaves every branch
 * untouched.
 */
package com.bratenor.logic.crossplatform.impl;

import com.bratenor.conf.WfConfigInitItf;
import com.bratenor.conf.WfConfigItf;

public class WfConfigInitImpl implements WfConfigInitItf {

	@Override
	public void WfConfigInit_InitBranches(WfConfigItf wfConfig) {
		// NOTE: This implementation does nothing
	}

}
