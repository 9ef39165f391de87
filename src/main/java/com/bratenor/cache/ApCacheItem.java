/*
 * Holds one access point's cached flags and enum values as bytes, plus a BSSID and a last-touched
 * timestamp. FromAccessPoint copies from an access point and reports whether any compared field
 * changed; ToAccessPoint copies back into a mutable one. Both methods stamp the current time.
 * ToFile and FromFile handle a fixed record: BSSID bytes, then the captive, internet-verified,
 * category, login-type and pay-type bytes, an 8-byte timestamp and 12 zero reserved bytes. That
 * order must stay identical in both methods, and the WISPR flag is not part of the record.
 */
package com.bratenor.cache;

import com.bratenor.core.AccessPointItf;
import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.core.type.TInternetStatus;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.srvr.TCategory;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.xcpt.WfException;

import java.io.IOException;

/**
 * Internal structure for representing cache entries in the AP cache. 
 *
 */
public class ApCacheItem implements WfUnknownItf
{

	// persistent part
	private byte mIsCaptive = 0;
	private byte mCaptiveLoginType = 0; // in case it is captive, what is the sub type (see {@link TCaptiveLoginType) 
	                                    // ordinal value is mapped into int
	private byte mIsWispr   = 0 ; 
	private byte mInternetVerified = 0; // do we currently have internet access
	private byte mCategory = 0; // internet access category
	private byte mPayType = 0;  // what pay type on hotspot 
	private long mTimeStamp = 0; // time we last updated the entry. 
	/**
	 * ApCache uses this same object as the item's map key.
	 */
	private Bssid mBssid = new Bssid () ;
	
	// number of reserved bytes written after each record
	private static final int 
	   numReserved         = 12 ;

	// constructor 
	public ApCacheItem ()
	{
		// defaults are filled in
	}
	// convert from {@link AccessPointItf} format to internal representation (simple types). 
	public boolean FromAccessPoint(AccessPointItf ap, TimeFactoryItf timeItf) 
	{
		// Becomes true when any flag or enum byte differs from the stored one; the BSSID and the
		// timestamp are not compared.
		boolean bDirtyFlag = false ;
		
		if (ap == null) 
		{
			return bDirtyFlag ;
		}
		
		Bssid bssid = ap.GetBssid();
		SetBssid(bssid);
		byte isCaptive = Boolean2Byte (ap.IsCaptive()) ;
		bDirtyFlag |= SetIsCaptive (isCaptive) ;
		TCaptiveLoginType captiveType =  ap.GetLoginType() ;
		// The enum's int is narrowed to a byte; FromIntToEnum reverses this in ToAccessPoint.
		byte subType = (byte)captiveType.FromEnumToInt();
		
		bDirtyFlag |= SetCatpiveLoginType (subType) ;
		
		byte isWispr     = Boolean2Byte (ap.IsWispr()) ;
		bDirtyFlag |= SetIsWispr (isWispr) ;
		
		
		byte internetAcc = Boolean2Byte (ap.InternetStatus() == TInternetStatus.WF_INTERNET_VERIFIED) ;
		bDirtyFlag |= SetInternetVerified (internetAcc);
		
		// category
		TCategory ctgry = ap.GetCategory () ;
		byte category = (byte) ctgry.FromEnumToInt();
		bDirtyFlag |= SetCategory(category);
		
		byte payType = (byte) ap.GetPayType().FromEnumToInt();
		bDirtyFlag |= SetPayType(payType);
		// The timestamp is refreshed on every copy, so an entry's age counts from its last update.
		long time = timeItf.GmtTime();
		SetTimeStamp (time) ;
		
		return bDirtyFlag ;
	}

	// fill in a {@link MutableAccessPointItf} with details taken from our internal representation. 
	public void ToAccessPoint(MutableAccessPointItf ap, TimeFactoryItf timeItf) throws WfException 
	{
		if (ap == null)
		{
			return ;
		}
		
		byte byteIsCaptive = GetIsCaptive () ;
		boolean isCaptive = Byte2Boolean (byteIsCaptive);
		ap.SetIsCaptive(isCaptive);

		// The login-type and pay-type conversions are not guarded here, so a WfException they
		// throw reaches RestoreDetails, which drops the entry.
		TCaptiveLoginType value = TCaptiveLoginType.FromIntToEnum(GetCaptiveLoginType());
		ap.SetLoginType(value) ;

		boolean b = Byte2Boolean (GetIsWispr());
		ap.SetWispr(b) ;

		b = Byte2Boolean (GetInternetVerified());
		ap.SetInternetVerified(b);
		
		// CTG_NONE is kept if the category conversion throws any exception.
		TCategory ctgry = TCategory.CTG_NONE;
		byte catBssid   = GetCategory() ;
		try
		{
			ctgry =  TCategory.FromIntToEnum(catBssid) ;
		} 
		catch (Exception e) 
		{
			// does not matter
		}
		ap.SetCategory(ctgry) ;
		
		 
		byte payTypeAp = GetPayType() ;
		ap.SetPayType(TCaptivePayType.FromIntToEnum(payTypeAp));

		// Reading refreshes the timestamp too, so eviction treats recently restored entries as
		// recent.
		long time = timeItf.GmtTime();
		SetTimeStamp (time) ;
	}

	public void ToFile(WfBinFileWriter out) throws IOException 
	{
		// Writes Length() bytes, while FromFile reads exactly 6; with a 6-byte BSSID each record
		// is 31 bytes.
		out.Write(mBssid.Value(), 0, mBssid.Length());
		out.WriteInt8 (mIsCaptive) ;
		out.WriteInt8 (mInternetVerified) ;
		out.WriteInt8 (mCategory) ;		
		out.WriteInt8 (mCaptiveLoginType) ;
		out.WriteInt8(mPayType);
		out.WriteInt64(mTimeStamp) ;
		for (int item = 0 ; item < numReserved ; item++)
		{
			out.WriteInt8((byte)0) ;
		}
	}

	public void FromFile(WfBinFileReader in) throws IOException 
	{
		byte []buffer = new byte [6];
		
		in.Read(buffer, 0, 6);
		mBssid.Set(buffer, 6);
		mIsCaptive = in.ReadInt8() ;
		mInternetVerified = in.ReadInt8() ;
		mCategory = in.ReadInt8() ;
		mCaptiveLoginType = in.ReadInt8() ;
		mPayType = in.ReadInt8() ;
		mTimeStamp = in.ReadInt64() ;
		// The reserved bytes are read and discarded to keep the reader aligned with the next
		// record.
		for (int item = 0 ; item < numReserved ; item++)
		{
			in.ReadInt8() ;
		}
	}

	/**
	 * Returns the held instance, not a copy; changing it changes the key that ApCache stored.
	 */
	public Bssid SetBssid()
	{
		return mBssid;
	}
	
	public void SetBssid(Bssid bssid)
	{
		// Copies into the held instance instead of keeping the caller's object, so an existing map
		// key stays the same object.
		mBssid.Copy(bssid);
	}

	public byte GetIsCaptive() 
	{
		return mIsCaptive;
	}

	/**
	 * Returns true only when the value changes; ApCache ORs this into mDirty. The other setters
	 * follow the same rule.
	 */
	public boolean SetIsCaptive(byte value)
	{
		boolean dirty = false ;
		if (mIsCaptive != value)
		{
			mIsCaptive = value ;
			dirty = true;
		}
		return dirty ;
	}
	
	public byte GetIsWispr() 
	{
		return mIsWispr;
	}

	public boolean SetIsWispr(byte value)
	{
		boolean dirty = false ;
		if (mIsWispr != value)
		{
			mIsWispr = value ;
			dirty = true;
		}
		return dirty ;
	}

	public byte GetInternetVerified()
	{
		return this.mInternetVerified;
	}
	
	public boolean SetInternetVerified(byte accessbility) 
	{
		boolean dirty = false;
		if (mInternetVerified != accessbility)
		{
			mInternetVerified = accessbility;
			dirty = true;
		}
		return dirty;
	}

	public byte GetCategory() 
	{
		return this.mCategory;
	}
	
	public boolean SetCategory(byte category) 
	{
		boolean dirty = false;
		if (mCategory != category)
		{
			mCategory = category;
			dirty = true;
		}
		return dirty;
	}

	public byte GetCaptiveLoginType()
	{
		return this.mCaptiveLoginType;
	}
	
	public boolean SetCatpiveLoginType(byte loginType) 
	{
		boolean dirty = false;
		if (mCaptiveLoginType != loginType)
		{
			mCaptiveLoginType = loginType;
			dirty = true;
		}
		return dirty;
	}
	
	public byte GetPayType ()
	{
		return this.mPayType;
	}
	
	public boolean SetPayType(byte payType) 
	{
		boolean dirty = false;
		if (mPayType != payType)
		{
			mPayType = payType;
			dirty = true;
		}
		return dirty;
	}

	public long GetTimeStamp() 
	{
		return mTimeStamp;
	}
	
	public void SetTimeStamp(long timeStamp) 
	{
		this.mTimeStamp = timeStamp;
	}

	private static byte Boolean2Byte(boolean v)
	{
		return (byte) (v ? 1 : 0);
	}
	
	private static boolean Byte2Boolean(byte v)
	{
		// Any nonzero byte reads as true, not only the 1 that Boolean2Byte writes.
		return (v!=0);
	}

}
