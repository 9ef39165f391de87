package com.bratenor.types;

import com.bratenor.lang.WfUnknownItf;

import java.io.UnsupportedEncodingException;

/**
 * Represents an SSID value (which is the name of a wireless network)
 * 
 * 
 */
public class Ssid implements WfUnknownItf {
	/**
	 * mValue stays null for an instance built by the default constructor, with mLength 0.
	 */
	protected int mLength;
	protected byte[] mValue;

	/**
	 * Constructs a new SSID instance
	 * 
	 * 
	 */
	public Ssid() {
		mLength = 0;
		Set(null, 0);
	}

	/**
	 * Constructs a new SSID instance, initialized with a given value
	 * 
	 * @param value
	 *            The SSID value to initialize the instance with (the passed
	 *            array is not retained by the instance but a copy is made)
	 * @param length
	 *            The length of the value, in bytes, that is
	 * @throws IllegalArgumentException
	 */
	public Ssid(byte[] value, int length) throws IllegalArgumentException {
		mLength = length;
		Set(value, length);
	}

	/**
	 * Constructs a new SSID instance
	 * 
	 * @param other
	 *            The ssid object to initially copy from (the passed array is
	 *            not retained by the instance but a copy is made)
	 */
	public Ssid(Ssid other) {
		mLength = other.mLength;
		mValue = new byte[other.mLength];

		for (int i = 0; i < other.mLength; ++i) {
			mValue[i] = other.mValue[i];
		}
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
		// Accepts 0 to 32 bytes.
		if (length < 0 || length > 32) {
			throw new IllegalArgumentException("Bad SSID length: " + length);
		}

		// A null value is allowed only with length 0, and then mValue is set to null.
		if (value != null) {
			if(value.length != length) {
				throw new IllegalArgumentException("SSID value length is different than length");
			}
			
			mValue = new byte[length];
		} else if (length != 0) {
			throw new IllegalArgumentException("SSID value is null, but length is not 0");
		} else {
			mValue = null;
		}
		for (int i = 0; i < length; ++i) {
			mValue[i] = value[i];
		}
		mLength = length;
	}

	/**
	 * Retrieves the data value of the current SSID instance
	 * 
	 * @return The byte array
	 * 
	 */
	public final byte[] Value() {
		return mValue;
	}

	/**
	 * Retrieves the SSID length, in bytes
	 * 
	 * @return The byte length
	 * 
	 */
	public int Length() {
		return mLength;
	}

	/**
	 * Creates a string representation of the instance
	 * 
	 * @return The string value
	 */
	@Override
	public String toString() {
		
		// Decoding as UTF-8 replaces malformed sequences rather than failing, so the fallback
		// below runs only if UTF-8 is unsupported.
		String ssUtf8 = TreatValueAsUtf8();
		if (ssUtf8 != null) {
			return ssUtf8;
		}

		StringBuilder sb = new StringBuilder(32);
		for (int i = 0; i < mLength; ++i) {
			byte c = mValue[i];
			// The byte is signed, so c < 32 also catches bytes 0x80 and above. Those print as
			// unsigned decimal, e.g. 0xC3 becomes "<195>".
			if (c < 32 || c > 126) {
				sb.append("<");
				sb.append(c & 0xFF);
				sb.append(">");
			} else {
				sb.append((char) mValue[i]);
			}
		}
		
		return sb.toString();
	}

	/**
	 * Creates an SSID object from a string
	 * 
	 * @param str
	 * 		String representing the SSID
	 * @return The constructed SSID object, or null if the encoded SSID is
	 *         too long
	 * 
	 */
	public static Ssid FromString(String str) {
		boolean isUtf8 = true;
		byte[] ssid = null;
		Ssid res = null;
		
		try {
			ssid = str.getBytes("UTF8");
		} catch (UnsupportedEncodingException uueEx) {
			isUtf8 = false;
		}

		if (!isUtf8) {
			// UTF8 encoding unavailable: the fallback yields an empty SSID
			int len = 0;
			byte[] buf = new byte[len];
			for (int i = 0; i < len; ++i) {
				int c = str.charAt(i);
				if (c < 0 || c > 255) {
					c = '?'; // map invalid character into '?'
				}
				buf[i] = (byte) c;
			}
			return new Ssid(buf, len);
		}

		int slen = ssid.length;
		// The limit applies to encoded bytes, not characters: 11 three-byte characters make 33
		// bytes and return null.
		if (slen > 32) {
			res = null; // SSID too long
		} else {
			res = new Ssid(ssid, ssid.length);
		}

		return res;
	}
	
	/** 
	 * Calculates a hash code that would be used to uniquely identify the instance
	 */	
	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		// 31*1*31 = 961, plus the length, then each signed byte is folded in. One byte 'A' (65)
		// gives 31*962 + 65 = 29887.
		result = prime * result * prime;
		result += mLength;
	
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
		if (getClass() != obj.getClass())
			return false;
		
		if (mLength != ((Ssid) obj).mLength)
			return false;

		for (int i = 0; i < mLength; ++i) {
			if (mValue[i] != ((Ssid) obj).mValue[i])
				return false;
		}
		return true;
	}

	/**
	 * Clones the instance
	 * 
	 * @return An instance, whose initial value is a clone of the current
	 *          instance
	 */
	public Ssid Duplicate() {
		Ssid res = new Ssid();
		
		// Set requires mValue.length == mLength. A default instance passes with null and 0.
		res.Set(mValue, mLength);

		return res;
	}
	
	private String TreatValueAsUtf8() {
		// an instance set from a null value has no byte array
		if (mValue == null) {
			return "";
		}
		String ss = null;
		try {
			ss = new String(mValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return ss;
	}
}
