/*
 * Holds one public-cache entry for a 6-byte BSSID and converts it to and from a fixed 8-byte
 * binary form: six BSSID bytes, one category byte and one flags byte. The flags pack the public
 * bit (bit 0), the captive bit (bit 1), the login type code (bits 2-3) and the pay type code (bits
 * 4-5). Deserialize validates the category against TCategory, maps unknown codes to fallbacks and
 * builds the record through GetInstance, which copies the BSSID out of the buffer. Serialize
 * writes the same layout back, using GetFlags to assemble the flags byte.
 */
package com.bratenor.cache;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.srvr.TCategory;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.xcpt.WfException;

import java.io.IOException;

public class WfPublicCacheBssidRecord implements WfUnknownItf
{

	///////////////////////////////////////////////////////////// Constants
	private static int PUBLIC_FLAG = 1;
	/**
	 * PUBLIC_FLAG and CAPTIVE_FLAG occupy bits 0 and 1, which is why the two-bit type codes start
	 * at bit 2 and bit 4.
	 */
	private static int CAPTIVE_FLAG = 1<<1;
	private static int LOGIN_TYPE_FLAGS_SHIFT = 2;
	private static int PAY_TYPE_FLAGS_SHIFT = 4;
	
	
///////////////////////////////////////////////////////////// Properties
	private byte[] mBssid;					//6 bytes
	private boolean mIsPublic;				//1 bit (share/not share)
	private int mCategoryCode; 				//1 byte
	private boolean mIsCaptive;				//1 bit
	private TCaptiveLoginType mLoginType;	//2 bits
	private TCaptivePayType mPayType;		//2 bits


	///////////////////////////////////////////////////////////// GetInstance
	public static WfPublicCacheBssidRecord GetInstance(byte[] buf, int offset, boolean isPublic, int ctgCode, 
				boolean captiveService, TCaptiveLoginType loginType, TCaptivePayType payType)
	{
		byte[] bssid = new byte[6];	//copy the bssid out of the buffer, so the record does not share it
		// Reads buf[offset] through buf[offset+5]; throws ArrayIndexOutOfBoundsException when
		// fewer than six bytes remain.
		for (int i=0; i<6; ++i) bssid[i] = buf[offset+i];
		WfPublicCacheBssidRecord self = new WfPublicCacheBssidRecord(bssid, 
				isPublic, ctgCode, captiveService, loginType, payType);
		return self;
	}
	
	
	//////////////////////////////////////////////////////////// GetSerializationSize
	static public int GetSerializationSize()
	{
		// 6 BSSID bytes + 1 category byte + 1 flags byte; the file creator derives its records per
		// block from this value.
		return 8;
	}

	
	//////////////////////////////////////////////////////////// Deserialize
	static public WfPublicCacheBssidRecord Deserialize(byte[] buf, int offset, int count) throws IOException
	{
		// count is the number of bytes available from offset; only the first 8 are read.
		if (count < GetSerializationSize()) throw new IOException("Cannot deserialize: Not enough bytes");
		int at = offset+6;
		// Masking reads the category as unsigned 0-255.
		int ctgCode = buf[at++] & 0xff;
		try
		{
			// Called only to validate: an unknown code throws and is replaced with CTG_OTHER,
			// while a known code is kept as the raw int.
			TCategory.FromIntToEnum(ctgCode);
		}
		catch(WfException e)
		{
			//unknow code, just put OTHER meaning no info...
			ctgCode = TCategory.CTG_OTHER.FromEnumToInt();
		} 
		int flags = buf[at++] & 0xff;
		boolean isPublic = (0 != (PUBLIC_FLAG & flags));
		boolean captive = (0 != (CAPTIVE_FLAG & flags));
		TCaptiveLoginType loginType = FlagsToLoginType(flags);
		TCaptivePayType payType = FlagsToPayType(flags);
		WfPublicCacheBssidRecord x = GetInstance(buf, offset, isPublic, ctgCode, captive, loginType, payType);
		return x;
	}	// Deserialize
	
	
	//////////////////////////////////////////////////////////// Serialize
	public void Serialize(byte[] buf, int offset, int maxOwnBytes) throws IOException
	{
		if (maxOwnBytes < GetSerializationSize()) throw new IOException("Cannot serialize public cache record: too little space");
		// The category must fit the single unsigned byte that Deserialize reads back.
		if (mCategoryCode > 0xff) throw new IOException("WeFi: This file version is supporting categories only up to 255");
		int at = offset;
		for (int i=0; i<6; ++i) buf[at++] = mBssid[i];
		buf[at++] = (byte) mCategoryCode; 	//assuming up to 255 categories
		buf[at++] = GetFlags();
		
	}	// Serialize
	

	//////////////////////////////////////////////////////////// GetBssid
	public byte[] GetBssid()
	{
		// Returns the internal array, so changing its bytes changes the record and its sort
		// position.
		return mBssid;
	}	

	
	//////////////////////////////////////////////////////////// SetBssid
	public void SetBssid(byte[] x)
	{
		// Stores the reference as given; Serialize and the comparator read six bytes from it.
		mBssid = x;
	}	
	
	
	//////////////////////////////////////////////////////////// GetIsPublic
	public boolean GetIsPublic()
	{
		return mIsPublic;
	}

	
	//////////////////////////////////////////////////////////// SetIsPublic
	public void SetIsPublic(boolean x)
	{
		mIsPublic = x;
	}

	
	//////////////////////////////////////////////////////////// GetCategoryCode
	public int GetCategoryCode()
	{
		return mCategoryCode;
	}
	
	
	//////////////////////////////////////////////////////////// SetCategoryCode
	public void SetCategoryCode(int x)
	{
		mCategoryCode = x;
	}
	
	 //////////////////////////////////////////////////////////// GetIsCaptive
	public boolean GetIsCaptive()
	{
		return mIsCaptive;
	}


	//////////////////////////////////////////////////////////// SetIsCaptive
	public void SetIsCaptive(boolean x)
	{
		mIsCaptive = x;
	}

	
	//////////////////////////////////////////////////////////// GetCaptiveInfo
	public TCaptiveLoginType GetCaptiveInfo()
	{
		return mLoginType;
	}


	//////////////////////////////////////////////////////////// SetCaptiveInfo
	public void SetCaptiveInfo(TCaptiveLoginType x)
	{
		mLoginType = x;
	}


	//////////////////////////////////////////////////////////// GetPayType
	public TCaptivePayType GetPayType()
	{
		return mPayType;
	}

	
	//////////////////////////////////////////////////////////// SetPayType
	public void SetPayType(TCaptivePayType x)
	{
		mPayType = x;
	}
	

	//////////////////////////////////////////////////////////// GetFlags
	public byte GetFlags()
	{
		//create a shared flag and captive flags with login info
		int sharing = SharingFlags();
		int captive = CaptiveFlags();
		int combined = sharing | captive;
		// Example: public, captive, login code 2 and pay code 1 give 1 | 2 | 8 | 16 = 0x1B; bits 6
		// and 7 stay clear when both codes fit in two bits.
		byte combinedByte = (byte) (combined & 0xff);
		return combinedByte;
	}	
	

	//////////////////////////////////////////////////////////// FlagsToLoginType
	private static TCaptiveLoginType FlagsToLoginType(int flags)
	{
		// Example: flags 0x1B give (0x1B >>> 2) & 3 = 2; a code with no matching enum value leaves
		// CLT_UNKNOWN.
		int loginTypeCode = (flags >>> LOGIN_TYPE_FLAGS_SHIFT) & 0x03;
		TCaptiveLoginType loginType = TCaptiveLoginType.CLT_UNKNOWN;
		try
		{
			loginType = TCaptiveLoginType.FromIntToEnum(loginTypeCode);
		}
		catch(WfException e)
		{
		}
		
		return loginType;
	}	//FlagsToLoginType


	//////////////////////////////////////////////////////////// FlagsToPayType
	private static TCaptivePayType FlagsToPayType(int flags)
	{
		// Example: flags 0x1B give (0x1B >>> 4) & 3 = 1; a code with no matching enum value leaves
		// PYT_UNKNOWN.
		int payTypeCode = (flags >>> PAY_TYPE_FLAGS_SHIFT) & 0x03;
		TCaptivePayType payType = TCaptivePayType.PYT_UNKNOWN;
		try
		{
			payType = TCaptivePayType.FromIntToEnum(payTypeCode);
		}
		catch(WfException e)
		{
		}
		
		return payType;
	}	//FlagsToPayType

	
	//////////////////////////////////////////////////////////// WfPublicCacheBssidRecord - Constructor
	private WfPublicCacheBssidRecord(byte[] bssid, boolean isShared, int ctgCode, boolean captiveService, 
			TCaptiveLoginType loginType, TCaptivePayType payType)
	{
		mBssid = bssid;
		mIsPublic = isShared;
		mCategoryCode = ctgCode;
		mIsCaptive = captiveService;
		mLoginType = loginType;
		mPayType = payType;
	}


	//////////////////////////////////////////////////////////// SharingFlags
	private int SharingFlags()
	{
		return mIsPublic ? PUBLIC_FLAG : 0;
	}

	
	//////////////////////////////////////////////////////////// CaptiveFlags
	private int CaptiveFlags()
	{
		int flags = 0;
		if (mIsCaptive) flags |= CAPTIVE_FLAG;
		// Login and pay types are packed even when the captive bit is clear; both must be
		// non-null, and only codes 0-3 round-trip because decoding masks each field to two bits.
		int loginTypeBits = mLoginType.FromEnumToInt() << LOGIN_TYPE_FLAGS_SHIFT;
		int payTypeBits = mPayType.FromEnumToInt() << PAY_TYPE_FLAGS_SHIFT;
		flags |= loginTypeBits | payTypeBits;
		return flags;
	}

}	// WfPublicCacheBssidRecord
