/*
 * Collects the device data a register request needs. A data supplier fills it by calling the
 * DataSetterRegisterItf setters, each of which stores or converts one value into a public field.
 * RegisterHandler then reads those fields and copies them into its request. OS info is built
 * through HandlerUtils.CreateOsInfo with the supplier given at construction, and the version parts
 * are packed into one long.
 */
package com.bratenor.srvr.hand;

import com.bratenor.srvr.DataSetterRegisterItf;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.TDeviceType;
import com.bratenor.srvr.TSetupFlag;
import com.bratenor.srvr.TTouchSupport;
import com.bratenor.types.MacAddress;

import wefi.cl.Cmpgn;
import wefi.cl.OsInfoV10;
import wefi.cl.WeFiHesConv;

public class RegisterData implements DataSetterRegisterItf
{
	private ServerTalkerDataSupplierItf  mDataSupplier;
	
	/**
	 * Every field starts null, zero or unknown, so a reader can tell which values the supplier
	 * never set, such as a missing MAC and unique ID or missing OS info.
	 */
	public RegisterData(ServerTalkerDataSupplierItf dataSupplier)
	{
		mDataSupplier = dataSupplier;
		mWefiVer = 0;
		mDeviceType = TDeviceType.DTP_UNKNOWN;
		mMac = null;
		mUniqIdStr = null;
		mManuf = null;
		mModel = null;
		mSecSinceInst = 0;
		mResX = 0;
		mResY = 0;
		mFlags = 0;
		mOsInfo = null;
		mCampaign = null;
	}
	@Override
	public void RaiseSetupFlag(TSetupFlag flag)
	{
		// Flags accumulate as bits of one long, the bit index being the flag's int value, so
		// raising a flag twice leaves the mask unchanged; for example flags 0 and 3 give 9.
		mFlags |= (1L << flag.FromEnumToInt());
	}
	@Override
	public void SetCampaign(int channel, int id, int keyword, int creative,
			String referringUrl, int landPage, long downloadDate, String cookie)
	{
		// Each call builds a fresh campaign object, replacing any earlier one.
		mCampaign = new Cmpgn();
		mCampaign.setChannel(channel);
		mCampaign.setId(id);
		mCampaign.setKeyword(keyword);
		mCampaign.setCreative(creative);
		mCampaign.setReferringUrl(referringUrl);
		mCampaign.setLandPage(landPage);
		mCampaign.setDownloadDate(downloadDate);
		mCampaign.setCookie(cookie);
	}
	@Override
	public void SetDeviceMacAddress(MacAddress macAddress)
	{
		mMac = WeFiHesConv.HessianValue(macAddress);
	}
	@Override
	public void SetDeviceType(TDeviceType deviceType)
	{
		mDeviceType = deviceType;
	}
	@Override
	public void SetManufacturer(String manuf)
	{
		mManuf = manuf;
	}
	@Override
	public void SetModel(String model)
	{
		mModel = model;
	}
	@Override
	public void SetTouch(TTouchSupport touchSupport)
	{
	}
	@Override
	public void SetOsInfo(int osMajor,
			int osMinor,		
			short osServicePack,
			int osBuild,		
			int osRevision,		
			String osEdition,	
			int osLanguage)
	{
		// Stays null when the supplier's OS code is unsupported or the adjusted major number is
		// not positive, and RegisterHandler then refuses to send.
		mOsInfo = com.bratenor.srvr.hand.HandlerUtils.CreateOsInfo(mDataSupplier,osMajor,osMinor,osServicePack,osBuild,osRevision,osEdition,osLanguage);
	}
	@Override
	public void SetScreenResolution(int resX, int resY)
	{
		mResX = resX;
		mResY = resY;
	}
	@Override
	public void SetSecondsSinceInstallation(int secondsSinceInstallation)
	{
		mSecSinceInst = secondsSinceInstallation;
	}
	@Override
	public void SetUniqueId(String uniqueIdStr)
	{
		mUniqIdStr = uniqueIdStr;
	}
	@Override
	public void SetWeFiVersion(int major, int minor, int build, int revision)
	{
		mWefiVer = ComputeWeFiVersion(major,minor,build,revision);
	}
	//notice: each parameter cannot contain more than 4 digits. Otherwise, it is cut.
	public static long ComputeWeFiVersion(int major,int minor, int build, int revision)
	{
		// Packs the parts into decimal slots of four digits each; for example 1, 2, 3, 4 gives
		// 1000000000000 + 200000000 + 30000 + 4 = 1000200030004, and a part of 12345 keeps only
		// 2345.
		long v =  (long)(major%10000)*1000000000000L + 
				(long)(minor%10000)*100000000 + 
				(long)(build%10000)*10000 + 
				(long)(revision%10000); 
		return v;
	}
	//-------------------------------------------------------------------------------
	//All of the following members are public. They are accessed when the register
	//request is sent. The members are updated by calling the DataSetterRegisterItf
	//interface functions which this class implements.
	//-------------------------------------------------------------------------------
	public long mWefiVer;
	public TDeviceType mDeviceType;
	public Cmpgn mCampaign;
	public byte[] mMac;
	public String mUniqIdStr; // Instead of mac if she is unknown. 
	public int mSecSinceInst; 
	public int mResX; 
	public int mResY; 
	public String mManuf;
	public String mModel;
	public long mFlags;
	public OsInfoV10 mOsInfo;
}
