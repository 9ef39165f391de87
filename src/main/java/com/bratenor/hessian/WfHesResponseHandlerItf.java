/*
 * Callback that receives a client's result together with two context objects.
 */
package com.bratenor.hessian;

import com.bratenor.lang.WfUnknownItf;

public interface WfHesResponseHandlerItf extends WfUnknownItf
{
	public void OnHessianResponse (WfHesClientItf hes, THesResult hesResult, Object context, Object suppCntxt);
}
