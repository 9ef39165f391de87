package com.bratenor.types;

import com.bratenor.lang.WfUnknownItf;

import java.io.Serializable;

/**
 * Represents a BSSID value (which is a MAC address of an access point, as
 * broadcasted when the AP provides wireless packet transfer service)
 *
 */
public class Bssid implements WfUnknownItf, Serializable {
	/**
	 * The fixed UID keeps previously serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Length of a BSSID value in bytes
	 */
	public static final int BssidSize = 6;

	/**
	 * Represents the padding options used when converting the value to a
	 * string in toString()
	 * 
	 */
	public enum TBssidPad {
		BSP_DONT_PAD, BSP_DO_PAD
	};

	/**
	 * Instances that construct successfully always hold 6 here. DoCopy, equals and Compare read
	 * mValue up to mLength, so the array must never be shorter than this.
	 */
	protected int mLength;
	protected byte[] mValue;

	/**
	 * Constructs a new empty instance
	 */
	public Bssid() {
		// An empty instance still has six bytes, all zero, so Length() returns 6 and toString()
		// prints six zero octets.
		mLength = BssidSize;
		mValue = new byte[mLength];
		for (int i = 0; i < mLength; ++i) {
			mValue[i] = '\0';
		}
	}

	/**
	 * Constructs a new instance, initialized with a given value
	 * 
	 * @param value
	 *            The BSSID value to initialize the instance with (the passed
	 *            array is not retained by the instance but a copy is made)
	 * @param length
	 *            The length of the value, in bytes, that is
	 * @throws IllegalArgumentException
	 */
	public Bssid(byte[] value, int length) throws IllegalArgumentException {
		mLength = length;
		Set(value, 0, length);
	}

	/**
	 * Constructs a new instance, initialized with a given value
	 * 
	 * @param value
	 *            The BSSID value to initialize the instance with (the passed
	 *            array is not retained by the instance but a copy is made)
	 * @param offset
	 *            The offset of the BSSID value in the given array
	 * @param length
	 *            The length of the value, in bytes, that is
	 * @throws IllegalArgumentException
	 */
	public Bssid(byte[] value, int offset, int length)
			throws IllegalArgumentException {
		mLength = length;
		Set(value, offset, length);
	}

	/**
	 * Constructs a new instance
	 * 
	 * @param other
	 *            The instance to initially copy from (the passed array is not
	 *            retained by the instance but a copy is made)
	 */
	public Bssid(Bssid other) {
		// DoCopy writes into the existing array, so the array is allocated at the full 6 bytes
		// before copying.
		mLength = BssidSize;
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
	public Bssid Copy(Bssid other) {
		DoCopy(other);
		return this;
	}

	/**
	 * Calculates a hash code that would be used to uniquely identify the
	 * instance
	 */
	@Override
	public int hashCode() {
		// Starts at 31 and folds each octet as result*31 + b. Bytes are added signed, so 0xFF
		// contributes -1; equals also compares signed bytes, so equal instances hash equally.
		final int prime = 31;
		int result = 1;
		result = prime * result;
		for (int i = 0; i < mLength; ++i) {
			result = prime * result + mValue[i];
		}
		return result;
	}

	/**
	 * Checks whether the instance equals another one
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because of this class check, a subclass instance never equals a plain Bssid, even with
		// the same bytes.
		if (getClass() != obj.getClass())
			return false;
		if (mLength != ((Bssid) obj).mLength)
			return false;

		for (int i = 0; i < mLength; ++i) {
			if (mValue[i] != ((Bssid) obj).mValue[i])
				return false;
		}
		return true;
	}

	/**
	 * Makes a comparison between the current instance and another BSSID
	 * instance
	 * 
	 * @param other
	 *            The instance to compare to
	 * @returns Integer less then, equal to, or greater then zero, in the same
	 *          sense as String.compares
	 */
	public int Compare(Bssid other) {
		return Compare(other.mValue, 0, other.mLength);
	}

	/**
	 * Makes a comparison between the current instance and another BSSID value,
	 * passed as raw data
	 * 
	 * @param otherValue
	 *            Array holding the value to compare to
	 * @param otherOffset
	 *            The offset of the BSSID value in the given array
	 * @param otherLength
	 *            Length (in bytes) to compare to
	 * @returns Integer less then, equal to, or greater then zero, in the same
	 *          sense as String.compares
	 */
	public int Compare(byte[] otherValue, int otherOffset, int otherLength) {
		// Octets compare as unsigned, so 0x80 sorts after 0x7F. When one value is a prefix of the
		// other, the shorter sorts first. The caller must supply at least min(mLength,
		// otherLength) bytes from otherOffset.
		int len = mLength <= otherLength ? mLength : otherLength;
		for (int i = 0; i < len; ++i) {
			int thisB = (mValue[i] & 0xFF);
			int otherB = (otherValue[otherOffset + i] & 0xFF);
			if (thisB < otherB)
				return -1;
			if (thisB > otherB)
				return 1;
		}
		return mLength == otherLength ? 0 : mLength < otherLength ? -1 : 1;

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
		Set(value, 0, length);
	}

	/**
	 * Sets the value data, that will replace the currently stored one
	 * 
	 * @param value
	 *            The new value to (the passed array is not retained by the
	 *            instance but a copy is made)
	 * @param offset
	 *            The offset of the BSSID value in the given array
	 * @param length
	 *            Number of bytes to set
	 * @throws IllegalArgumentException
	 */
	public void Set(byte[] value, int offset, int length)
			throws IllegalArgumentException {
		// Bounds check: an 8-byte array with offset 3 leaves 5 bytes, so length 6 throws.
		if (value.length - offset < length) {
			throw new IllegalArgumentException("BSSID exceeds beyond buffer");
		}
		// Only 6-byte values are accepted; any other length throws.
		if (length == BssidSize) {
			mValue = new byte[length];
			for (int i = 0; i < length; ++i) {
				mValue[i] = value[i + offset];
			}
		} else {
			throw new IllegalArgumentException("Bad BSSID length: " + length);
		}
		mLength = length;
	}

	/**
	 * Retrieves the data value of the current BSSID instance
	 * 
	 * @returns The byte aray
	 */
	public final byte[] Value() {
		// Returns the stored array itself, so writes through it change this instance.
		return mValue;
	}

	/**
	 * Retrieves the BSSID length, in bytes
	 * 
	 * @return The byte length
	 */
	public int Length() {
		return mLength;
	}

	/**
	 * Sets 0's to all octets of the BSSID value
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
		return toString(':', TBssidPad.BSP_DO_PAD);
	}

	/**
	 * Creates a string representation of the instance
	 * 
	 * @param separator
	 *            Character to use as a separator between the data octets
	 * @returns The string representation
	 */

	public String toString(char separator) {
		return toString(separator, TBssidPad.BSP_DO_PAD);
	}

	/**
	 * Creates a string representation of the instance
	 * 
	 * @param separator
	 *            Character to use as a separator between the data octets
	 * @param pad
	 *            Specifies whether each of the value octets to be represented by
	 *            2 hexadecimal digits, with zero padding if needed
	 * @returns The string representation
	 */
	public String toString(char separator, TBssidPad pad) {
		// Needed because deleteCharAt below would throw on an empty builder.
		if (mLength == 0) {
			return "";
		}

		// Capacity is three chars per octet: two hex digits and a separator. toHexString yields
		// lowercase, so 0x0A,0x1B gives "0a:1b" padded and "a:1b" unpadded.
		StringBuilder sb = new StringBuilder(mLength * 3);
		for (int i = 0; i < mLength; ++i) {
			int b = mValue[i] & 0xFF;
			if (pad == TBssidPad.BSP_DO_PAD && b < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(b));
			sb.append(separator);
		}

		// Drops the trailing separator added after the last octet.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Creates a BSSID object from a string
	 * 
	 * @param str
	 *            Represents hex pairs of the mac address, separated by
	 *            ':'-es, without heading 0x
	 * @returns The constructed BSSID object or null, if the string format does
	 *          not ensure a 6-valued 0:1:2:3:4:5 mac address string format
	 */
	public static Bssid FromString(String str) {
		byte[] mac = new byte[BssidSize];
		ZeroMac(mac);
		int len = str.length();
		int prev = 0, curr = 0;
		int numBytes = 0;

		try {
			// Splits on ':' and stops after six fields; the last field runs to the end of the
			// string.
			while (numBytes < BssidSize && prev < len) {
				curr = str.indexOf(':', prev);
				if (curr < 0) {
					curr = len;
				}
				// ParseByte throws on an empty field or one of more than two digits, e.g. "1::2"
				// or "123". The catch below turns that into null.
				mac[numBytes++] = ParseByte(str, prev, curr);
				prev = curr + 1;
			}
		} catch (NumberFormatException nfEx) {
			return null;
		}

		// Text left after the sixth field, e.g. "1:2:3:4:5:6:7" or a trailing ':', gives null. An
		// empty string leaves curr at 0 and is rejected by the count check instead.
		if (curr < len) {
			return null; // more followed
		}

		if (numBytes != BssidSize) {
			return null; // not all present
		}

		return new Bssid(mac, BssidSize);
	}

	/**
	 * Clones the instance
	 * 
	 * @returns An instance, whose initial value is a clone of the current
	 *          instance
	 */
	public Bssid Duplicate() {
		Bssid res = new Bssid();
		res.DoCopy(this);
		return res;
	}

	private static byte ParseByte(String str, int bidx, int eidx)
			throws NumberFormatException {
		int hexlen = eidx - bidx;
		if (hexlen < 1 || hexlen > 2) {
			throw new NumberFormatException();
		}
		// Values up to 0xFF wrap into the signed byte, e.g. "ff" becomes -1.
		int b = Integer.parseInt(str.substring(bidx, eidx), 16);
		return (byte) b;
	}

	private static void ZeroMac(byte[] mac) {
		for (int i = 0; i < BssidSize; ++i)
			mac[i] = 0;
	}

	/**
	 * Writes in place rather than reallocating, so mValue must already hold at least other.mLength
	 * bytes.
	 */
	protected void DoCopy(Bssid other) {
		for (int i = 0; i < other.mLength; ++i) {
			mValue[i] = other.mValue[i];
		}
		mLength = other.mLength;
	}
}
