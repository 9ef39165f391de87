/*
 * Declares the engine's entry point to the cross-platform core. init and stop bracket its
 * lifetime, and the other methods cover scan reporting, identifiers, user switching, server
 * talking, signal conversion and log level.
 */
package com.bratenor.logic.crossplatform;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.core.BeaconItf;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.type.TInitMode;
import com.bratenor.types.hes.TWiFiSignal;

import java.util.ArrayList;

public interface CrossPlatformBridge {
	public void init(String crossPlatformRootDir,TInitMode initMode) throws Exception;
	
	public void SetObserver(ScannerObserverItf scannerObserver);
	public void stop();

	public BehaviorMgrItf behaviorMgr();
	public long clientId();
	public long cnrId();
	
	public int  userId();
	public void setUserId(int cnu);
	public void setUserAsGuest();
	public boolean isUserGuest();
	
	public void startServerTalking();
	public void stopServerTalking();
	
	public int getOs();
	
	/**
	 * Maps a raw RSSI integer to the core's standard signal type.
	 */
	public TWiFiSignal toStdSignal(int rssiAsInt);
	
	public void reportScan(ArrayList<BeaconItf> apList);
	
	public void setLoggingLevel(int logLevel);
	
	public String getServerAddress();
	
	/***
	 * Stops and restarts the server talking flow.
	 */
	public void restartServerFlow();
	
}
