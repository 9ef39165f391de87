/*
 * Declares a factory whose single method supplies a Hessian client.
 */
package com.bratenor.hessian;

public interface WfHesFactoryItf
{
	public WfHesClientItf AllocateHessianClient ();
}
