/*
 * Static entry points that let SDK-side code drive the engine through Client2Engine: Wi-Fi on or
 * off, scan refresh, auto or manual mode, and connecting to an access point chosen by its MAC
 * bytes.
 */
package sdk;

import com.bratenor.core.AccessPointItf;
import com.bratenor.types.Bssid;

import logic.Engine;
import logic.EnginePrefs;

import util.General;

public class Sdk2Engine {
	
	// this class is a wrapper for Engine when using from inside sdk classes
	public static void turnWiFiOn()
	{
		Client2Engine.turnWiFiOn();
	}
		
	public static void turnWiFiOff()
	{
		Client2Engine.turnWiFiOff();
	}
	
	public static void turnAutoModeOn()
	{
		// Switches only when the stored preference differs, so repeated calls don't issue the mode
		// change again.
		if (!EnginePrefs.getInstance().autoCon()) {
			Client2Engine.autoConnect();
		}
	}
	
	public static void turnAutoModeOff()
	{
		if (EnginePrefs.getInstance().autoCon()) {
			Client2Engine.setManualMode();
		}
	}

	public static void connect(byte[] macAddrBytes) {
		connect(macAddrBytes, "");
	}
	
	public static void connect(byte[] macAddr, String password) {
		// Does nothing while the engine has no access point list manager or when the MAC is not in
		// the list.
		if (Engine.m_apListMan != null) {
			Bssid mac = new Bssid(macAddr, macAddr.length);
			AccessPointItf apInfo = Engine.m_apListMan.findAPInList(mac);
			// calling inside SDK so making copy for client 
			if (apInfo != null) { Client2Engine.manualConnect(General.cloneAccessPointItf(apInfo), password); }
		}
	}
	
	public static void scanRefresh()
	{
		Client2Engine.refresh();
	}
	
}
