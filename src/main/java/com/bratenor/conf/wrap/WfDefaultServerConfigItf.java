/*
 * Open before reading host, path and port, and Close afterwards. Host and path are strings, and
 * the port is an int.
 */
package com.bratenor.conf.wrap;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * The /wefi/general/default_server key: where the server is reached.
 */
public interface WfDefaultServerConfigItf extends WfUnknownItf
{
	void Open() throws WfException;

	void Close();

	String GetHost() throws WfException;

	String GetPath() throws WfException;

	int GetPort() throws WfException;
}
