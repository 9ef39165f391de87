/*
 * Callbacks for Wi-Fi radio on and off, finished scans, and access point connection changes keyed
 * by BSSID.
 */
package wifi;

import com.bratenor.core.BeaconItf;

import java.util.ArrayList;

public interface IWiFiEventsHandler
{
	public  void onWifiOn( );
	public void onWifiOff( );
	
	public  void scanReady( ArrayList<BeaconItf> info );
	
	public  void apConnected( String bssid );
	public  void apDisconnected( String bssid );
	
	
}
