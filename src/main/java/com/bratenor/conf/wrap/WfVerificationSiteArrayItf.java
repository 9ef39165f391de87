/*
 * Sites are read by positions 0 to Size minus 1, as GetVerSites does. Adding takes the insert
 * position and the fields of either form: a home site with body bytes and length, or a foreign
 * site with header name and value.
 */
package com.bratenor.conf.wrap;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * The stored list of verification sites (runtime inet_test/sites). It must be open for every
 * call but Open, IsOpen and Size.
 */
public interface WfVerificationSiteArrayItf extends WfUnknownItf
{
	void Open() throws WfException;

	void Close();

	boolean IsOpen();

	int Size();

	WfVerificationSiteItf GetSite(int index) throws WfException;

	void AddHomeSite(int index, String name, String url, byte[] body, int bodyLength) throws WfException;

	void AddForeignSite(int index, String name, String url, String headerName, String headerValue) throws WfException;

	void RemoveAll() throws WfException;

	void RemoveSite(int index) throws WfException;
}
