/*
 * Static entry point that forwards each call to a static method on CoreFactoryImpl, which holds
 * the core and its parts. Create passes all its arguments through in the same order. The getters
 * hand out the managers and services held by the implementation, and Destroy tears the core down.
 * This class keeps no state of its own, so every result and failure comes from CoreFactoryImpl.
 */
package com.bratenor.core;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.cache.WfCacheConfigItf;
import com.bratenor.conf.WfConfigInitItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.core.impl.CoreFactoryImpl;
import com.bratenor.core.net.WfBandwidthProbeItf;
import com.bratenor.core.net.WfBandwidthProbeObserverItf;
import com.bratenor.core.type.TInitMode;
import com.bratenor.dtct.ServiceDetectorItf;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.ServerTalkerItf;
import com.bratenor.srvr.ServerTalkerObserverItf;
import com.bratenor.types.hes.TCellSignal;
import com.bratenor.types.hes.TWiFiSignal;
import com.bratenor.xcpt.WfException;

/**
 * Factory method.
 * The core factory is responsible of creating the core.
 */
public class CoreFactory {

    /**
     * The four native RSSI bounds are plain int arguments passed by position: weakest before
     * strongest, with the Wi-Fi pair before the cell pair. Swapping any two would still compile
     * but would pass the wrong bounds.
     */
    public static void Create(
	    String wefiRootDir,
        ApMgrObserverItf apMgrObs,
	    ServerTalkerObserverItf serverTalkerObs,
	    ServerTalkerDataSupplierItf serverTalkerDataSupplier,
        ScannerItf scanner,
        ServiceDetectorItf serviceDetector,
        WfConfigInitItf config,
        BehaviorMgrItf behaviorManager,
        WfCacheConfigItf cacheConfig,
        int nativeWiFiWeakestRssi,
        int nativeWiFiStrongestRssi,
        int nativeCellWeakestRssi,
        int nativeCellStrongestRssi,
        TInitMode mode)
        throws WfException
    {
        // Any exception thrown by the implementation's Create propagates unchanged to the caller.
        CoreFactoryImpl.Create( 
        		wefiRootDir,
        		apMgrObs,
        		serverTalkerObs,
                serverTalkerDataSupplier,
        		scanner,
        		serviceDetector,
        		config,
        		behaviorManager,
        		cacheConfig,
        		nativeWiFiWeakestRssi,
        		nativeWiFiStrongestRssi,
        		nativeCellWeakestRssi,
        		nativeCellStrongestRssi,
                mode);
    }
    
    /**
     * This and the getters below return whatever CoreFactoryImpl currently holds; nothing is
     * cached here, so a result fetched earlier is not refreshed by later calls.
     */
    public static WfCellMgrItf GetCellMgr() {
        return CoreFactoryImpl.GetCellMgr();
    }
    
    public static ApMgrItf GetApMgr() {
        return CoreFactoryImpl.GetApMgr();
    }
    
    public static ServerTalkerItf GetServerTalker() {
        return CoreFactoryImpl.GetServerTalker();
    }
    
    public static ServiceDetectorItf GetServiceDetector() {
        return CoreFactoryImpl.GetServiceDetector();
    }
    
    public static ConnPickerItf GetConnPicker() {
        return CoreFactoryImpl.GetConnPicker();
    }

    public static WfConfigItf GetConfig() {
        return CoreFactoryImpl.GetConfig();
    }
    
    /**
     * Create a new bandwidth-probe.
     */
    public static WfBandwidthProbeItf CreateBandwidthProbe(WfBandwidthProbeObserverItf observer) throws WfException {
        // Each call forwards the observer as given, and failures surface as WfException from the
        // implementation.
        return CoreFactoryImpl.CreateBandwidthProbe( observer );
    }
    
    /**
     * @return This is the only place that the standard calculation numbers are EXPOSED
     * to the platform. It should not be needed in general...
     */
    public static TWiFiSignal StandardWiFiSignal(int nativeRssiValue) {
        // The target method is named StandardWiFiRssi, which differs from this wrapper's name.
        return CoreFactoryImpl.StandardWiFiRssi(nativeRssiValue);
    }
    
    public static TCellSignal StandardCellSignal(int nativeRssiValue) {
        // Forwards to StandardCellRssi, matching the Wi-Fi variant above.
        return CoreFactoryImpl.StandardCellRssi(nativeRssiValue);
    }

    /**
     * Destroy the core.
     */
    public static void Destroy() {
        // Only teardown inside the implementation happens here, since this class holds no
        // references to clear.
        CoreFactoryImpl.Destroy();
    }
}
