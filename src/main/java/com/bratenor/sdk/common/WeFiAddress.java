/*
 * Holds a spot's street, city, state and country in final fields that only Builder fills. Callers
 * set parts on a Builder, which may be seeded from an existing address, and then call create to
 * freeze them into a new instance.
 */
package com.bratenor.sdk.common;

/**
 * Street address of a spot, immutable; built with WeFiAddress.Builder. A part that is not known is
 * null (the server may also send "NOT_AVAILABLE").
 */
public class WeFiAddress {
	private final String m_street;
	private final String m_city;
	private final String m_state;
	private final String m_country;

	/**
	 * Reads the builder's fields once, so later setter calls on the same builder do not change
	 * this address.
	 */
	private WeFiAddress(Builder bldr) {
		m_street = bldr.m_street;
		m_city = bldr.m_city;
		m_state = bldr.m_state;
		m_country = bldr.m_country;
	}

	public String getStreet() {
		return m_street;
	}

	public String getCity() {
		return m_city;
	}

	public String getState() {
		return m_state;
	}

	public String getCountry() {
		return m_country;
	}

	public static class Builder {
		private String m_street;
		private String m_city;
		private String m_state;
		private String m_country;

		public Builder() {
		}

		/**
		 * Starts from the parts of adrs; a null adrs (e.g. a location read from a parcel, which
		 * carries no details) starts empty.
		 */
		public Builder(WeFiAddress adrs) {
			if (adrs != null) {
				m_street = adrs.m_street;
				m_city = adrs.m_city;
				m_state = adrs.m_state;
				m_country = adrs.m_country;
			}
		}

		public Builder setStreet(String street) {
			m_street = street;
			return this;
		}

		public Builder setCity(String city) {
			m_city = city;
			return this;
		}

		public Builder setState(String state) {
			m_state = state;
			return this;
		}

		public Builder setCountry(String country) {
			m_country = country;
			return this;
		}

		/**
		 * Each call returns a new address from the builder's current values, so one builder can
		 * produce several variants.
		 */
		public WeFiAddress create() {
			return new WeFiAddress(this);
		}
	}
}
