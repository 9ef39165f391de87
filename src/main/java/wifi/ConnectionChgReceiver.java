/*
 * Handles network state change broadcasts. It takes the NetworkInfo and BSSID extras from the
 * intent and forwards them to the shared WiFiCmdsImpl instance.
 */
package wifi;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import util.PoolExecutor;
import util.WeFiBroadcastReceiver;

public class ConnectionChgReceiver extends WeFiBroadcastReceiver 
{
  /*******************  ConnectionChgReceiver( ) - ctor **********************/	
  public ConnectionChgReceiver( String intentName, PoolExecutor exr )
  {
    super(intentName, exr);
  }
  /****************  inReceive( Context context, Intent intent ) ******************/
  @Override
  public void inReceive( Context context, Intent intent )
  {
    // Either extra can be null if the intent lacks it, and the null is forwarded unchanged.
    NetworkInfo currConn = intent.getParcelableExtra( WifiManager.EXTRA_NETWORK_INFO );
    String newBSSID = intent.getStringExtra( WifiManager.EXTRA_BSSID );
    WiFiCmdsImpl.m_unique.networkStateChanged(currConn, newBSSID );
  }
	
}
