/*
 * Serializable bean holding a coordinate pair in lat and longt, a map type id, and an int map
 * error flag.
 */
package wefi.cl;

import java.io.Serializable;

public class LocationReq implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Doubles default to 0.0, so an unset position reads as 0, 0 rather than as missing.
	 */
	private double lat;
	private double longt;
	private int mapType;		// TMapType id
	private int mapErrorFlag;
	
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLongt() {
		return longt;
	}
	public void setLongt(double longt) {
		this.longt = longt;
	}
	public int getMapType() {
		return mapType;
	}
	public void setMapType(int mapType) {
		this.mapType = mapType;
	}
	public int getMapErrorFlag() {
		return mapErrorFlag;
	}
	public void setMapErrorFlag(int mapErrorFlag) {
		this.mapErrorFlag = mapErrorFlag;
	}
}
