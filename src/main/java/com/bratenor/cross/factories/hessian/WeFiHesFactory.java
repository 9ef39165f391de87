/*
 * Has no fields. All of its work is in AllocateHessianClient, which returns a WeFiHesClient typed
 * as WfHesClientItf.
 */
package com.bratenor.cross.factories.hessian;

import com.bratenor.hessian.WfHesClientItf;
import com.bratenor.hessian.WfHesFactoryItf;

/**
 * Implementation for WeFi for Android of the WfHesFactoryItf interface.
 *
 */
public class WeFiHesFactory implements WfHesFactoryItf {

	@Override
	public WfHesClientItf AllocateHessianClient() {
		// Each call returns a fresh client, since a client serves one Send.
		return new WeFiHesClient();
	}

}
