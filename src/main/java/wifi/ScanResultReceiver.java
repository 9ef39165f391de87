package wifi;

import android.content.Context;
import android.content.Intent;

import logic.Engine;

import util.PoolExecutor;
import util.WeFiBroadcastReceiver;

final public class ScanResultReceiver extends WeFiBroadcastReceiver
{
  /*******************  ScanResultReceiver( ) - ctor ***********************/	
  public ScanResultReceiver( String intentName, PoolExecutor exr  )
  {
    super(intentName, exr);
  }
  /*******************  ~ ScanResultReceiver( ) - ctor **********************/	
  /*******************  inReceive( Context context, Intent intent )**********/ 
  @Override
  public void inReceive(Context context, Intent intent)
  {
    // The intent carries no data used here. Results are fetched by readScan through the engine's
    // Wi-Fi commands.
    Engine.wifiCmds().readScan();
  }
  /*******************  inReceive( Context context, Intent intent )**********/ 
}
