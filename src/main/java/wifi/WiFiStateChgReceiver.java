/*
 * Receives Wi-Fi state broadcasts and passes each one to the shared WiFiCmdsImpl instance.
 */
package wifi;

import android.content.Context;
import android.content.Intent;

import util.PoolExecutor;
import util.WeFiBroadcastReceiver;

public class WiFiStateChgReceiver extends WeFiBroadcastReceiver
{
  public WiFiStateChgReceiver( String intentName, PoolExecutor exr )
  {
    super(intentName, exr);
  }

  @Override
  public void inReceive( Context context, Intent intent)
  {
    // The intent's contents are ignored here; the instance reads the state itself.
    WiFiCmdsImpl.m_unique.wifiStateChanged();
  }
	
}
