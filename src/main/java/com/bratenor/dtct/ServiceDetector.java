package com.bratenor.dtct;

import com.bratenor.conf.wrap.WfVerificationSiteItf;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * This class implements the service detection - part of DetectionEngine
 *
 */
class ServiceDetector implements ServiceDetectorItf
{
	// Constructors:
	public ServiceDetector()
	{
	}

	// This function cancels current detection operation
	public void Cancel()
	{
	}

	// This method is called for starting the Detection
	// Currently a dummy function that does nothing
	public void Start(int timeoutMili, int wisprTimeoutMilli, Object opaque) throws WfException
	{
	}

	// This method should be called once configuration data changed
	// It reflects changes in sites list setting
	public void OnConfigurationChange(ArrayList<WfVerificationSiteItf> lst)
	{
	}

}
