/*
 * Implements the service detector interface without detection. Configuration changes are only
 * logged. Cancel and Start throw a RuntimeException, not the declared WfException, so callers that
 * catch only WfException will see it propagate.
 */
package com.bratenor.logic.crossplatform.impl;

import com.bratenor.conf.wrap.WfVerificationSiteItf;
import com.bratenor.dtct.ServiceDetectorItf;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

import logic.LoggerWrapper;

import util.LogSection;

public class ServiceDetectorImpl implements ServiceDetectorItf{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
	@Override
	public void Cancel() {
		throw new RuntimeException("ServiceDetectorImpl.Cancel is unimplemented!");
	}

	@Override
	public void OnConfigurationChange(ArrayList<WfVerificationSiteItf> verSites) {
		// Logs a warning and ignores the new verification sites.
		LOG.w("ServiceDetectorImpl.OnConfigurationChange called but it is unimplemented!");
	}

	@Override
	public void Start(int timeoutMilli, int wisprTimeoutMilli, Object context) throws WfException {
		throw new RuntimeException("ServiceDetectorImpl.Start is unimplemented!");
	}
}
