package com.bratenor.types;

import com.bratenor.lang.WfUnknownItf;

/**
 * Represents a MAC address object
 * 
 * 
 */
public class MacAddress implements WfUnknownItf {
	/**
	 * Same layout and rules as Bssid, but not Serializable, and Set takes no offset.
	 */
	protected int mLength;
	protected byte[] mValue;

	/**
	 * Constructs a new empty instance
	 */
	public MacAddress() {
		mLength = 6;
		mValue = new byte[mLength];
		for (int i = 0; i < mLength; ++i) {
			mValue[i] = '\0';
		}
	}

	/**
	 * Constructs a new instance, initialized with a given value
	 * 
	 * @param value
	 *            The MAC address value to initialize the instance with (the
	 *            passed array is not retained by the instance but a copy is
	 *            made)
	 * @param length
	 *            The length of the value, in bytes, that is
	 * @throws IllegalArgumentException
	 */
	public MacAddress(byte[] value, int length) throws IllegalArgumentException {
		mLength = length;
		Set(value, length);
	}

	/**
	 * Constructs a new instance
	 * 
	 * @param other
	 *            The instance to initially copy from (the passed array is not
	 *            retained by the instance but a copy is made)
	 */
	public MacAddress(MacAddress other) {
		mLength = 6;
		mValue = new byte[mLength];
		DoCopy(other);
	}

	/**
	 * Sets the source instance from which the current instance is to be
	 * eventually copied. copies the source instance into the current instance.
	 * 
	 * @param other
	 *            The instance to copy into the current instance
	 * @return The current instance
	 */
	public MacAddress Copy(MacAddress other) {
		DoCopy(other);
		return this;
	}

	/**
	 * Sets the value data, that will replace the currently stored one
	 * 
	 * @param value
	 *            The new value to (the passed array is not retained by the
	 *            instance but a copy is made)
	 * @param length
	 *            Number of bytes to set
	 * @throws IllegalArgumentException
	 */
	public void Set(byte[] value, int length) throws IllegalArgumentException {
		// The array must be exactly length long, so a 6-byte address inside a larger buffer has to
		// be copied out first.
		if (value.length != length) {
			throw new IllegalArgumentException(
					"Mac address value length is different than length");
		}

		mValue = new byte[length];
		// Only length 6 is accepted; any other length throws.
		if (length == 6) {
			for (int i = 0; i < length; ++i) {
				mValue[i] = value[i];
			}
		} else {
			throw new IllegalArgumentException("Bad Mac address length: "
					+ length);
		}
		mLength = length;
	}

	/**
	 * Retrieves the data value of the current MAC address instance
	 * 
	 * @returns The byte aray
	 */
	public final byte[] Value() {
		// Returns the stored array itself, so writes through it change this instance.
		return mValue;
	}

	/**
	 * Retrieves the MAC address length, in bytes
	 * 
	 * @return The byte length
	 */
	public int Length() {
		return mLength;
	}

	/**
	 * Sets 0's to all octets of the MAC address value
	 */
	public void Zero() {
		for (int i = 0; i < mLength; ++i) {
			mValue[i] = 0;
		}
	}

	/**
	 * Creates a string representation of the instance
	 * 
	 * @returns The string value
	 */
	@Override
	public String toString() {
		return toString(':');
	}

	/**
	 * Creates a string representation of the instance
	 * 
	 * @param separator
	 *            Character to use as a separator between the data octets
	 * @returns The string representation
	 */

	public String toString(char separator) {
		// Needed because deleteCharAt below would throw on an empty builder.
		if (mLength == 0) {
			return "";
		}

		StringBuilder sb = new StringBuilder(mLength * 3);
		for (int i = 0; i < mLength; ++i) {
			int b = mValue[i] & 0xFF;
			// Always pads, unlike Bssid, whose padding is optional; 0x05 prints as "05".
			if (b < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(b));
			sb.append(separator);
		}

		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Creates a MacAddress object from a string
	 * 
	 * @param str
	 *            Represents hex pairs of the mac address, separated by
	 *            ':'-es, without heading 0x
	 * @returns The constructed MacAddress object or null, if the string format does
	 *          not ensure a 6-valued 0:1:2:3:4:5 mac address string format
	 */
	public static MacAddress FromString(String str) {
		byte[] mac = new byte[6];
		ZeroMac(mac);
		int len = str.length();
		int prev = 0, curr = 0;
		int numBytes = 0;

		try {
			while (numBytes < 6 && prev < len) {
				curr = str.indexOf(':', prev);
				if (curr < 0) {
					curr = len;
				}
				mac[numBytes++] = ParseByte(str, prev, curr);
				prev = curr + 1;
			}
		} catch (NumberFormatException nfEx) {
			return null;
		}

		// Same rules as Bssid.FromString: trailing text or fewer than six fields gives null.
		if (curr < len) {
			return null; // more followed
		}

		if (numBytes != 6) {
			return null; // not all present
		}

		return new MacAddress(mac, 6);
	}

	/**
	 * Clones the instance
	 * 
	 * @returns An instance, whose initial value is a clone of the current
	 *          instance
	 */
	public MacAddress Duplicate() {
		MacAddress res = new MacAddress();
		res.DoCopy(this);
		return res;
	}

	private static byte ParseByte(String str, int bidx, int eidx)
			throws NumberFormatException {
		int hexlen = eidx - bidx;
		if (hexlen < 1 || hexlen > 2) {
			throw new NumberFormatException();
		}
		int b = Integer.parseInt(str.substring(bidx, eidx), 16);
		return (byte) b;
	}

	private static void ZeroMac(byte[] mac) {
		for (int i = 0; i < 6; ++i)
			mac[i] = 0;
	}

	/**
	 * Writes in place, so mValue must already hold at least other.mLength bytes.
	 */
	protected void DoCopy(MacAddress other) {
		for (int i = 0; i < other.mLength; ++i) {
			mValue[i] = other.mValue[i];
		}
		mLength = other.mLength;
	}

	@Override
	public int hashCode() {
		// Same formula as Bssid.hashCode, so equal bytes hash equally in both classes. equals
		// still differs across them because of the class check.
		final int prime = 31;
		int result = 1;
		result = prime * result;
		for (int i = 0; i < mLength; ++i) {
			result = prime * result + mValue[i];
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		if (mLength != ((MacAddress) obj).mLength)
			return false;

		for (int i = 0; i < mLength; ++i) {
			if (mValue[i] != ((MacAddress) obj).mValue[i])
				return false;
		}
		return true;
	}
}
