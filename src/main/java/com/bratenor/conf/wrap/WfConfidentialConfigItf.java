/*
 * Contract for opening, closing and reading or writing the confidential "cnc" value.
 */
package com.bratenor.conf.wrap;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

public interface WfConfidentialConfigItf extends WfUnknownItf
{
	void Open() throws WfException;

	void Close();

	/*
	 * CNC
	 */
	void SetCnc(long value) throws WfException;

	long GetCnc() throws WfException;
}
