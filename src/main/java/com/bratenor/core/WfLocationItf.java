/*
 * Read-only map position: latitude, longitude, map type and a mapper value.
 */
package com.bratenor.core;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TMapType;

public interface WfLocationItf extends WfUnknownItf{
	public double GetLatitude();
	public double GetLongitude();
	public TMapType GetMapType();
	public long GetMapperCnu();
}
