/*
 * Read-only public name, description and category of a place.
 */
package com.bratenor.core;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.srvr.TCategory;

public interface WfPublicDataItf extends WfUnknownItf{
	public String GetName();
	public String GetDescription();
	public TCategory GetCategory();
}
