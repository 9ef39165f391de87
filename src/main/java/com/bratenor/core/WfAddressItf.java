/*
 * Read-only street, city, state and country parts of an address.
 */
package com.bratenor.core;

import com.bratenor.lang.WfUnknownItf;

public interface WfAddressItf extends WfUnknownItf{
	public String GetStreet();
	public String GetState();
	public String GetCity();
	public String GetCountry();
}
