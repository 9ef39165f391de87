/*
 * Typed view of the remote service: one call takes a RequestV10 and returns its ResponseV10.
 */
package com.bratenor.cross.factories.hessian;

import wefi.cl.RequestV10;
import wefi.cl.ResponseV10;

/**
 * The remote service as HessianProxyFactory sees it; the method name is sent as is.
 */
public interface ClientRequestProxy {
	public ResponseV10 handleMsgV10(RequestV10 request);
}
