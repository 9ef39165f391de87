package com.bratenor.net;

import com.bratenor.lang.WfUnknownItf;

/**
 * Supplies the body of a POST issued through WfHttpClientItf.
 */
public interface WfHttpDataSupplierItf extends WfUnknownItf {

	/** Total number of body bytes, sent as Content-Length. */
	int HttpDataSupplier_GetTotalDataLength();

	/** Copies up to maxBytes of the next part into buffer and returns the count copied. */
	int HttpDataSupplier_GetNextDataPart(byte[] buffer, int maxBytes);
}
