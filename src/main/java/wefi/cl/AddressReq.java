/*
 * Plain serializable holder of four address strings, all null until set; the getters return
 * whatever was set, with no checks.
 */
package wefi.cl;

import java.io.Serializable;

public class AddressReq implements Serializable
{
	/**
	 * Serialized forms stay compatible only while this id and the field layout match.
	 */
	private static final long serialVersionUID = 1L;
	
	
	private String address;
	private String city;
	private String state;
	private String country;
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
}
