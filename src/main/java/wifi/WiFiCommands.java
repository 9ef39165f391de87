package wifi;

import com.bratenor.core.AccessPointItf;
import com.bratenor.core.Beacon;
import com.bratenor.core.type.TEncMode;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TConnType;

/**
 * Device Wi-Fi controls. The receivers in this package reach them through WiFiCmdsImpl.m_unique or
 * Engine.wifiCmds().
 */
public interface WiFiCommands 
{
  public abstract boolean isConnected();
  public abstract boolean isAssociated();
  
  /**
   * 	connect to the access point (represented by a scanned BSSID ) with the given encryption key
   */
  public abstract boolean connect(AccessPointItf accessPoint, String key,boolean isUserRequest);

  public abstract int getIp();

  /** 
   * 	disconnect from any accesspoint
   */
  public abstract void disconnect();
  
  /**
   * 	removing the given profile, if exists
   */
  public abstract boolean removeProfile(String macAddr,String ssid,TEncMode encMode, boolean saveAPConf);
  public abstract boolean removeWeFiProfile(String macAddr,String ssid,TEncMode encMode, boolean saveAPConf);


  /**
   *  true if ready to connect to (new) access point
   */
  public abstract boolean readyToConnect();

  public abstract TConnType getConnType();

  /**
   * 	get connected access point BSSID
   */
  public abstract Bssid getConnectedBSSID();

  /**
   * 	get connected access point SSID
   */
  public abstract String getConnectedSSID();
  
  /**
   * 	get connected access point Beacon
   */
  public abstract Beacon getConnectedBeacon();
  
  /**
   * 	assumes a connect function has been called, and tries to remove the profile.
   */
  public abstract void removeLastCreatedProfile();

  public abstract void resetLastCreatedProfile();
  
  
  /************** Returns the device MAC Address ************************/ 
  public abstract String getDeviceMacAddress();

  public abstract boolean turnOn();
  public abstract boolean turnOff();

  public abstract boolean isOn();

  /**
   * Only starts a scan. Results are read later through readScan when the scan-results broadcast
   * arrives.
   */
  public abstract boolean    scan();
  
  /**
   * Called by ScanResultReceiver on each scan-results broadcast. Unlike scan, it reports no result
   * to the caller.
   */
  public void readScan();
}
