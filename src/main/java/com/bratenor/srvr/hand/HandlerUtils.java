package com.bratenor.srvr.hand;

import com.bratenor.logger.WfLog;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.TOsCode;

import wefi.cl.OsInfoV10;

public class HandlerUtils
{
	/**
	 * Returns null when the adjusted major is not positive, for example on an unsupported os code,
	 * or a major of 0 on a PC.
	 */
	public static OsInfoV10 CreateOsInfo(ServerTalkerDataSupplierItf dataSupplier,
			int osMajor,	
			int osMinor,		
			short osServicePack,
			int osBuild,		
			int osRevision,		
			String osEdition,	
			int osLanguage)
	{
		OsInfoV10 osInfo = null;
		TOsCode osCode = dataSupplier.GetOsCode();
		int os = osCode.FromEnumToInt();
		osMajor = HandlerUtils.TransformOsMajor(osCode, osMajor);
						
		if(osMajor>0)// A valid number 
		{
			osInfo = new OsInfoV10(
				os,				
				osMajor,			
				osMinor,		
				osServicePack,	
				osBuild,		
				osRevision,		
				osEdition,	
				osLanguage);
		}
		return osInfo;
	}
	/**
	 * Example: if the os code maps to 5 and the major is 2, then 7 is sent. A major already at or
	 * above 5 is sent unchanged.
	 */
	private static int TransformOsMajor(TOsCode osCode,int osMajor)
	{
		//the server accepts unique os Major number for each supported platform 
		//(that is, for each os code). That is why we transfer major as unique.
		//conversion is done by adding an offset, according to the osCode.
		int add = -1;
		switch(osCode)
		{
		case OSC_PC_LAPTOP:
		case OSC_PC_NETBOOK:
			add = 0;
			break;
		case OSC_WM_PPC:
			add = TOsCode.OSC_WM_PPC.FromEnumToInt();
			break;
		case OSC_WM_SMART_PHONE:
			add = TOsCode.OSC_WM_SMART_PHONE.FromEnumToInt();
			break;
		case OSC_SYMBIAN:	
			add = TOsCode.OSC_SYMBIAN.FromEnumToInt();
			break;
		case OSC_IPHONE:
			add = TOsCode.OSC_IPHONE.FromEnumToInt();
			break;
		case OSC_IPOD:	
			add = TOsCode.OSC_IPOD.FromEnumToInt();
			break;
		case OSC_IPAD:
			add = TOsCode.OSC_IPAD.FromEnumToInt();
			break;
		case OSC_UNKNOWN_APPLE:
			add = TOsCode.OSC_UNKNOWN_APPLE.FromEnumToInt();
			break;
		case OSC_ANDROID:
			add = TOsCode.OSC_ANDROID.FromEnumToInt();
			break;
		default:
			break;
		}
		if(add<0)
		{
			if(WfLog.mLevel>=1)
				WfLog.Err("CROSS",new StringBuilder("Unsupported osCode: ").append(osCode));
			// A negative major makes CreateOsInfo return null, so no os info is built.
			osMajor = -1; //don't transmit
		}
		else
		{
			if (osMajor < add) //if osMajor is already per platform then, don't add 
			{
				osMajor += add;
			}
		}
		return osMajor;
	}
}
