/*
 * Fills in the data objects the server-talker sends for registration, connect and topology
 * packets. Each Get* method is handed a setter, reads values from the engine, the Android Build
 * fields, the default display and the stored preferences, and pushes them into the setter. OS
 * version numbers come from Build.VERSION.RELEASE through extractFirstDigit and
 * extractSecondDigit, which share getLastDigitIdx. The connect and register packets send identical
 * OS and version data.
 */
package com.bratenor.logic.crossplatform.impl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.bratenor.srvr.DataSetterConnectItf;
import com.bratenor.srvr.DataSetterRegisterItf;
import com.bratenor.srvr.DataSetterTopologyItf;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.TDeviceType;
import com.bratenor.srvr.TOsCode;
import com.bratenor.srvr.TTouchSupport;
import com.bratenor.types.MacAddress;
import com.bratenor.types.hes.TConnType;
import com.bratenor.wefi1.WeFi;

import java.util.Locale;

import logic.Engine;
import logic.EnginePrefs;
import logic.LoggerWrapper;
import logic.WeFiVersion;

import util.General;
import util.LogSection;

import wefi.cl.Cmpgn;

public class ServerTalkerDataSupplierImpl implements ServerTalkerDataSupplierItf {
	/**
	 * Base added to the major Android version, so release "4.4.2" is sent as 40004.
	 */
	private final static int SERVER_ANDROID_OS_VERSION = 40000;
	protected final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Server);
	
	@Override
	public TOsCode GetOsCode() {
		return TOsCode.OSC_ANDROID;	
	}
	
	@Override
	public TConnType GetConnectionType() {
        return Engine.wifiCmds().getConnType();
	}

	@Override
	public void GetTopologyData(DataSetterTopologyItf dataSetter) {
		dataSetter.SetClientLocalIp(getIPAddrStr());
	}
	
	private String getIPAddrStr() {
		String retAdr = "";
		try {
			int ipAddr = Engine.wifiCmds().getIp();

			retAdr = new StringBuilder()
			.append(ipAddr >> 24 & 0xff)
			.append(".")
			.append(ipAddr >> 16 & 0xff)
			.append(".")
			.append(ipAddr >> 8 & 0xff)      
			.append(".")
			.append(ipAddr & 0xff)
			.toString();
		} catch (Exception e) {
			Engine.crashReport(e);
		}
		return retAdr;
	}

	@Override
	public void GetConnectData(DataSetterConnectItf dataSetter) {
		// The third to fifth OS fields and the last one are always zero; the description string
		// joins model, release, SDK, incremental build and language with "__".
		dataSetter.SetOsInfo(SERVER_ANDROID_OS_VERSION + extractFirstDigit(Build.VERSION.RELEASE), extractSecondDigit(Build.VERSION.RELEASE), (short) 0, 0, 0, Build.MODEL + "__" + Build.VERSION.RELEASE + "__"
				+ Build.VERSION.SDK + "__" + Build.VERSION.INCREMENTAL + "__Lang=" + Locale.getDefault().getLanguage(), 0);
		dataSetter.SetWeFiVersion(WeFiVersion.getMajor(), WeFiVersion.getMinor(), WeFiVersion.getBuild(), WeFiVersion.getRevision());
		dataSetter.SetCellOperator("Unknown");
	}

	/**
	 * Parses the leading run of digits, so "4.4.2" gives 4 and "10" gives 10. It returns 0 if the
	 * string does not start with a digit, and on any exception, such as a null string, which is
	 * logged.
	 */
	private static int extractFirstDigit(String ver) {
		int res = 0;
		try {
			int lastDigitIdx = getLastDigitIdx(ver);
			if (lastDigitIdx >= 0) {
				String val = ver.substring(0, lastDigitIdx + 1);
				res = Integer.parseInt(val);

			}
		} catch (Exception e) {
			LOG.e(e.toString());
		}
		return res;
	}

	/**
	 * Skips the leading digits plus one separator character, then parses the next digit run:
	 * "4.4.2" gives substring "4.2", then 4. It returns 0 when nothing follows the separator, as
	 * with "10" or "4.".
	 */
	private static int extractSecondDigit(String ver) {
		int res = 0;
		try {
			int lastDigitIdx = getLastDigitIdx(ver);
			if (lastDigitIdx >= 0) {
				// Index lastDigitIdx + 1 is the separator, so at least one character must follow
				// it.
				if (lastDigitIdx + 2 < ver.length()) {
					String second = ver.substring(lastDigitIdx + 2);
					res = ServerTalkerDataSupplierImpl.extractFirstDigit(second);
				}
			}
		} catch (Exception e) {
			LOG.e(e.toString());
		}
		return res;
	}

	/**
	 * Returns the position of the last digit of the leading run of digits in str, or -1 if str does not start with a digit.
	 */
	private static int getLastDigitIdx(String strToCheck) {
		int lastDigitIdx = -1;
		for (int i = 0; i < strToCheck.length(); i++) {
			String sign = String.valueOf(strToCheck.charAt(i));
			if (sign.matches("[0-9]")) {
				lastDigitIdx = i;
				continue;
			}
			break;
		}
		return lastDigitIdx;
	}

	@Override
	public void GetRegisterData(DataSetterRegisterItf dataSetter) {
		dataSetter.SetDeviceType(TDeviceType.DTP_SMART_PHONE);
		dataSetter.SetManufacturer(Build.BRAND);
		dataSetter.SetModel(Build.MODEL);

		// An empty or unparsable MAC is only logged; registration continues without a device MAC.
		String macAddrStr = Engine.wifiCmds().getDeviceMacAddress();
		if (!TextUtils.isEmpty(macAddrStr)) {
			MacAddress mac = MacAddress.FromString(macAddrStr);
			if (mac != null) {
				byte[] macAddrArray = mac.Value();
				MacAddress macAddr = new MacAddress(macAddrArray, macAddrArray.length);
				dataSetter.SetDeviceMacAddress(macAddr);
			}  else {
				LOG.w("Could not parse Mac Address: ",macAddrStr,", ", getClass().getName(),".GetRegisterData");
			}
		} else {
			LOG.w("Device MAC address is empty ", getClass().getName(),".GetRegisterData");
		}

		// Milliseconds since the stored install time, truncated to whole seconds and cast to int.
		dataSetter.SetSecondsSinceInstallation((int)((System.currentTimeMillis() - EnginePrefs.getInstance().installTime())/1000));
		dataSetter.SetOsInfo(SERVER_ANDROID_OS_VERSION + extractFirstDigit(Build.VERSION.RELEASE), extractSecondDigit(Build.VERSION.RELEASE), (short) 0, 0, 0, Build.MODEL + "__" + Build.VERSION.RELEASE + "__"
				+ Build.VERSION.SDK + "__" + Build.VERSION.INCREMENTAL + "__Lang=" + Locale.getDefault().getLanguage(), 0);
		dataSetter.SetWeFiVersion(WeFiVersion.getMajor(), WeFiVersion.getMinor(), WeFiVersion.getBuild(), WeFiVersion.getRevision());

		// Width and height come from the default display of the application context.
		Display d = ((WindowManager) WeFi.App().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		dataSetter.SetScreenResolution(d.getWidth(), d.getHeight());
		// set touch support
		dataSetter.SetTouch(TTouchSupport.TSP_TOUCH);
		dataSetter.SetUniqueId(General.getUid());

		Cmpgn cmpg = EnginePrefs.getInstance().getCampaign();
		dataSetter.SetCampaign(cmpg.getChannel(), cmpg.getId(), cmpg.getKeyword(), cmpg.getCreative(), cmpg.getReferringUrl(), cmpg.getLandPage(), cmpg.getDownloadDate(), cmpg.getCookie());

	}
}
