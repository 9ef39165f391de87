/*
 * Read-only view of one check site: a name and URL plus the two expected-response pairs, with the
 * body length given as its own value beside the byte array.
 */
package com.bratenor.conf.wrap;

import com.bratenor.lang.WfUnknownItf;

/**
 * A site used to verify internet access. A home site is checked by its expected body, a foreign
 * site by an expected header; the other pair is empty (null, length 0).
 */
public interface WfVerificationSiteItf extends WfUnknownItf
{
	String GetName();

	String GetUrl();

	byte[] GetExpectedBody();

	int GetExpectedBodyLength();

	String GetExpectedHeaderName();

	String GetExpectedHeaderValue();
}
