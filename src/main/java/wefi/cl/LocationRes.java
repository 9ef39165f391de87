/*
 * Serializable bean for a location answer: lat and longt as doubles, a long mapperCnu, and a map
 * type id. It mirrors LocationReq but has mapperCnu in place of the error flag, and unset numbers
 * read 0.
 */
package wefi.cl;

import java.io.Serializable;

public class LocationRes implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private double lat;
	private double longt;
	private long mapperCnu;
	private int mapType;		// TMapType id
	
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
	public long getMapperCnu() {
		return mapperCnu;
	}
	public void setMapperCnu(long mapperCnu) {
		this.mapperCnu = mapperCnu;
	}
	public int getMapType() {
		return mapType;
	}
	public void setMapType(int mapType) {
		this.mapType = mapType;
	}
}
