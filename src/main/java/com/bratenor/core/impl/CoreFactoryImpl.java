package com.bratenor.core.impl;

import com.bratenor.behave.BehaviorApProviderItf;
import com.bratenor.behave.BehaviorCacheDataProviderItf;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.WeFiVersionUpdate;
import com.bratenor.cache.CommunityCacheItf;
import com.bratenor.cache.WfCacheConfigItf;
import com.bratenor.conf.WfConfig;
import com.bratenor.conf.WfConfigInitItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.wrap.WfConfidentialConfigItf;
import com.bratenor.conf.wrap.WfConfigWrapper;
import com.bratenor.conf.wrap.WfConfigWrapperItf;
import com.bratenor.conf.wrap.WfRuntimeConfigItf;
import com.bratenor.conf.wrap.WfVerificationSiteItf;
import com.bratenor.core.ApMgrItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.ConnPickerItf;
import com.bratenor.core.ScannerItf;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.net.WfBandwidthProbe;
import com.bratenor.core.net.WfBandwidthProbeData;
import com.bratenor.core.net.WfBandwidthProbeItf;
import com.bratenor.core.net.WfBandwidthProbeObserverItf;
import com.bratenor.core.type.TInitMode;
import com.bratenor.dtct.ServiceDetectorItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.hessian.WfHesGlobals;
import com.bratenor.logger.WfLog;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.srvr.DataSetterRegisterItf;
import com.bratenor.srvr.ServerTalker;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.ServerTalkerItf;
import com.bratenor.srvr.ServerTalkerObserverItf;
import com.bratenor.srvr.hand.RegisterData;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.WfCellDataSupplierItf;
import com.bratenor.types.hes.TCellSignal;
import com.bratenor.types.hes.TWiFiSignal;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * Implements the CoreFactory.
 */
public class CoreFactoryImpl
   {
   private static final String module = "CoreFactory";
   
   /**
    * Process-wide instance. It is null before Create succeeds and after Destroy; the static
    * getters read its fields without a null check.
    */
   protected static CoreFactoryImpl          mTheFactory = null;
   /**
    * This single ApMgr also serves as scanner observer, connection picker and behavior AP provider
    * through casts in Init.
    */
   private ApMgr                             mApMgr = null;     //Singular object!   
   private ServerTalker                      mServerTalker = null;
   private ServiceDetectorItf                mServiceDetector = null;
   private WfConfigItf                       mConfig = null;
   private WfCellMgr                         mCellMgr;
   private WfBandwidthProbeData              mBandwidthData;
   private float                             mCellSignalFactor;
   private float                             mCellSignalShift;
   private float                             mWiFiSignalFactor;
   private float                             mWiFiSignalShift;
   private ConnPickerItf                     mConnectionPicker = null;
   
   /**
    * Create the Core factory.
    * 
    * @param wefiRootDir Local path where all WeFi files are stored on the device.
    * @param apMgrObserver Interface for observing events from the ApMgr
    * @param serverTalkerObserver Interface for observing events from the ServerTalker
    * @param serverTalkerDataSupplier Interface for supplying data to the ServerTalker
    * @param scanner Mandatory interface to the Scanner component.
    * If this parameter is null, initialization fails.
    * @param serviceDetector Mandatory interface for service detector
    * @param configInitializer Interface thru which the user
    * of the Core SDK specifies the configuration settings of WeFi.
    * @param behaviorMgr Optional Behavior Manager interface.
    * @param cacheConfig Optional cache configuration object.
    * May be used to override the default configuration of the cache components.
    * @param nativeWiFiWeakestRssi 
    * The WiFi RSSI of the weakest signal that can be natively returned by the platform.
    * Example: 0
    * @param nativeWiFiStrongestRssi 
    * The WiFi RSSI of the strongest signal that can be natively returned by the platform.
    * Example: 100
    * @param nativeCellWeakestRssi
    * The Cellular RSSI of the weakest signal that can be natively returned by the platform.
    * Example: 0
    * @param nativeCellStrongestRssi
    * The Cellular RSSI of the strongest signal that can be natively returned by the platform.
    * Example: 100
    * @param initMode The initialization mode; on the first run after installation
    * the upgrade is handled.
    * @throws WfException
    */   
   static public void Create(
         String wefiRootDir,
         ApMgrObserverItf apMgrObserver,
         ServerTalkerObserverItf serverTalkerObserver,
         ServerTalkerDataSupplierItf serverTalkerDataSupplier,
         ScannerItf scanner,
         ServiceDetectorItf serviceDetector, 
         WfConfigInitItf configInitializer,
         BehaviorMgrItf behaviorMgr,
         WfCacheConfigItf cacheConfig,
         int nativeWiFiWeakestRssi,
         int nativeWiFiStrongestRssi,
         int nativeCellWeakestRssi,
         int nativeCellStrongestRssi,
         TInitMode initMode)
         throws WfException
      {
      // Only the first call initializes. Later calls return at once and ignore all their arguments
      // until Destroy clears the instance.
      if (mTheFactory == null)
         {
         mTheFactory = new CoreFactoryImpl();
         try
            {
            mTheFactory.Init(
                  wefiRootDir,
                  apMgrObserver,
                  serverTalkerObserver,
                  serverTalkerDataSupplier,
                  scanner, 
                  serviceDetector,
                  configInitializer,
                  behaviorMgr,
                  cacheConfig,
                  nativeWiFiWeakestRssi,
                  nativeWiFiStrongestRssi,
                  nativeCellWeakestRssi,
                  nativeCellStrongestRssi,
                  initMode);
            }
         catch (Throwable e)
            {
            // Catches any Throwable, including the NullPointerException thrown for a null scanner
            // or service detector. The caller always gets a WfException carrying the cause's text,
            // and the singleton is cleared so Create can be retried.
            Destroy(); // frees partially acquired resources.
            WfException ex = 
               new WfException(
                  new String("Failed to initialize CoreFactory:\n") +
                  e.toString());
            throw ex;
            }
         }
      }
   
   /**
    * Get the Cell manager.
    * @return The Cell manager
    */
   static public WfCellMgrItf GetCellMgr()
      {
      // Requires a successful Create. Otherwise mTheFactory is null and this throws
      // NullPointerException, as do the other static getters.
      return mTheFactory.mCellMgr;
      }
   
   /**
    * Get the AP manager.
    * @return The AP manager
    */
   static public ApMgrItf GetApMgr()
      {
      return mTheFactory.mApMgr;
      }
   
   /**
    * Get the Server Talker.
    * @return the Server Talker
    */
   static public ServerTalkerItf GetServerTalker()
      {
      return mTheFactory.mServerTalker;
      }
   
   /**
    * Get the Service Detector.
    * @return the Service Detector
    */
   static public ServiceDetectorItf GetServiceDetector()
      {
      return mTheFactory.mServiceDetector;
      }

   /**
    * Get the Connection Picker.
    * @return the Connection Picker
    */
   static public ConnPickerItf GetConnPicker()
      {      
      return mTheFactory.mConnectionPicker;
      }

   
   /**
    * Get the Configuration of WeFi.
    * @return The configuration object.
    */
   static public WfConfigItf GetConfig()
      {
      return mTheFactory.mConfig;
      }
   
   
   /**
    * Creates and returns a WfBandwidthProbeItf object.
    * @param observer The interface that will be used for receiving the events
    * of the WfBandwidthProbeItf object that is returned from this method.
    */
   public static WfBandwidthProbeItf
      CreateBandwidthProbe(WfBandwidthProbeObserverItf observer)
      throws WfException
      {
      // The probe receives the bandwidth data created at the end of Init, so Create must have
      // completed first.
      WfBandwidthProbe probe = 
         WfBandwidthProbe.Create(observer, mTheFactory.mBandwidthData);
      
      WfBandwidthProbeItf itf = (WfBandwidthProbeItf)probe;
      
      return itf;
      }
   
   /**
    * Takes a WiFi signal, whose range values are platform specific, and returns
    * the corresponding standard TWiFiSignal value.
    * @param nativePlatformRssi The WiFi signal that is natively returned by the platform.
    * Example values (depending on the platform): [0 .. 100] or [-100 .. -50]
    * @return A standard WeFi WiFi signal quantization value, which is to be used
    * throughout other WeFi functions, instead of original native platform value.
    */
   public static TWiFiSignal StandardWiFiRssi(int nativePlatformRssi)
      {
      // A linear map from the native range to the standard scale, using the factor and shift from
      // SetRssiValues. The int cast truncates toward zero, so 2.9 becomes 2 and -0.5 becomes 0.
      int standardRssi =
         (int)(mTheFactory.mWiFiSignalFactor * nativePlatformRssi + mTheFactory.mWiFiSignalShift);
         
      // This is the fallback when the mapped value has no enum constant and is below the strongest
      // value.
      TWiFiSignal standardSignal = TWiFiSignal.WIFI_SIGNAL_WEAKEST;
      
      try
         {
         standardSignal = TWiFiSignal.FromIntToEnum(standardRssi);   
         }
      catch (WfException e)
         {
         if (WfLog.mLevel >= 2)
            {
            WfLog.Warn(
               module,
               new StringBuilder("WiFi signal out of range: ").append(nativePlatformRssi));
            }
         // Out-of-range values at or above the strongest standard value clamp to STRONGEST; all
         // others stay WEAKEST.
         if (standardRssi >= TWiFiSignal.WIFI_SIGNAL_STRONGEST.FromEnumToInt())
            {
            standardSignal = TWiFiSignal.WIFI_SIGNAL_STRONGEST;
            }
         }
      
      return standardSignal;
      }
   
   /**
    * Takes a Cellular signal, whose range values are platform specific, and returns
    * the corresponding standard TCellSignal value.
    * @param nativePlatformRssi The Cellular signal that is natively returned by the platform.
    * Example values (depending on the platform): [0 .. 100] or [-100 .. -50]
    * @return A standard WeFi Cellular signal indicator, which is to be used
    * throughout other WeFi functions, instead of original native platform value.
    */
   public static TCellSignal StandardCellRssi(int nativePlatformRssi)
      {
      int standardRssi =
         (int)(mTheFactory.mCellSignalFactor * nativePlatformRssi + mTheFactory.mCellSignalShift);
      
      // This is the fallback for unmappable values that are not above the strongest value.
      TCellSignal standardSignal = TCellSignal.CELL_SIGNAL_WEAKEST;
      
      try
         {
         standardSignal = TCellSignal.FromIntToEnum(standardRssi);   
         }
      catch (WfException e)
         {
         if (WfLog.mLevel >= 2)
            {
            WfLog.Warn(
               module,
               new StringBuilder("Cell signal out of range: ").append(nativePlatformRssi));
            }
         // Only values strictly above the strongest standard value clamp to STRONGEST; all others
         // stay WEAKEST.
         if (standardRssi > TCellSignal.CELL_SIGNAL_STRONGEST.FromEnumToInt())
            {
            standardSignal = TCellSignal.CELL_SIGNAL_STRONGEST;
            }
         }
      
      return standardSignal;
      }
   
   /**
    * Destructor
    */
   public static void Destroy()
      {
      // Safe to call repeatedly or before Create. Create also calls it to undo a failed Init.
      if (mTheFactory != null)
         {
         mTheFactory.DoDestroy();
         mTheFactory = null;
         }
      }
   
   /**
    * Destructor (private)
    */
   private void DoDestroy()
      {
      // ApMgr is the only member given an explicit Destroy; the other references are simply
      // dropped.
      if (mApMgr != null)
         {
         mApMgr.Destroy();
         mApMgr = null;
         }
      mConfig = null;
      mServerTalker = null;
      mServiceDetector = null;   
      mConnectionPicker = null;
      }
   
   /**
    * Internal constructor, for creating the core factory.
    * A protected constructor, since all access is through the static methods.
    */
   protected CoreFactoryImpl() 
      {
      }

   /**
    * Initialize the factory object.
    * @throws WfException
    */
   protected void Init(String wefiRootDir, 
                       ApMgrObserverItf apMgrObserver,
                       ServerTalkerObserverItf serverTalkerObserver,
                       ServerTalkerDataSupplierItf serverTalkerDataSupplier,
                       ScannerItf scanner,
                       ServiceDetectorItf serviceDetector,
                       WfConfigInitItf configInitializer,
                       BehaviorMgrItf behaviorMgr,
                       WfCacheConfigItf cacheConfig,
                       int nativeWiFiWeakestRssi,
                       int nativeWiFiStrongestRssi,
                       int nativeCellWeakestRssi,
                       int nativeCellStrongestRssi,
                       TInitMode initMode) throws WfException
      {
      // Runs first, so a missing global factory fails before any config or manager is created.
      VerifyFactories();
      
      if (wefiRootDir == null)
         {
         throw new NullPointerException("CoreFactory: wefiRootDir is null");
         }
      String rootDir = NormalizeRootDir(wefiRootDir);

      // The config must exist before ApMgr, ServerTalker and the service detector are created,
      // because each of them reads mConfig.
      CreateConfig(configInitializer, rootDir);
      
      if (cacheConfig == null)
         {
         cacheConfig = new DefaultCacheConfig();
         } 
      
      // Throws for implausible native ranges. At that point the config has already been created;
      // Create's Destroy then discards it.
      SetRssiValues(nativeWiFiWeakestRssi, nativeWiFiStrongestRssi, nativeCellWeakestRssi, nativeCellStrongestRssi);
      
      mCellMgr = WfCellMgr.Create();
      // The scanner is passed here before the null check below, so ApMgr.Create receives whatever
      // the caller gave.
      mApMgr = ApMgr.Create(apMgrObserver, mConfig, rootDir, cacheConfig, behaviorMgr, scanner);
      
      // ApMgr must implement ApMgrItf, ScannerObserverItf and ConnPickerItf; otherwise these casts
      // throw ClassCastException and Init fails.
      ApMgrItf apMgrItf = (ApMgrItf)mApMgr;
      ScannerObserverItf scannerObserverItf = (ScannerObserverItf)mApMgr;
      mConnectionPicker = (ConnPickerItf)mApMgr; 
         
      // The behavior manager is optional. With it, ApMgr must also implement BehaviorApProviderItf
      // and WfCellMgr must implement WfCellDataSupplierItf.
      if (behaviorMgr != null)
         {
         BehaviorApProviderItf apMgrAsApProvider = (BehaviorApProviderItf)mApMgr;
         WfCellDataSupplierItf cellMgrAsSupplier = (WfCellDataSupplierItf)mCellMgr;
         BehaviorCacheDataProviderItf behaviorCacheDataProvider = mApMgr.GetBehaviorCacheDataProvider();
         
         behaviorMgr.SetApProvider(apMgrAsApProvider);
      
         behaviorMgr.SetCellDataSupplier(cellMgrAsSupplier);
            
         behaviorMgr.SetCacheDataProvider(behaviorCacheDataProvider);
         }
      
      if (scanner == null)
         {
         // the ApMgr cannot function without a Scanner!
         throw new NullPointerException("Scanner interface is null");
         }
      // Registration happens after ApMgr exists, because ApMgr itself is the observer.
      scanner.SetObserver(scannerObserverItf);
          
      // For the first run after installation 
      // invoke notification of the Behavior Mgr about the new version 
      // and force a re-registration.
      if (initMode == TInitMode.INM_FIRST_RUN_AFTER_INSTALL)
         {
         // Runs before ServerTalker is created.
         HandleUpgrade(behaviorMgr, serverTalkerDataSupplier);
         }
      
      // The community cache comes from ApMgr, so ServerTalker can only be created after it.
      CommunityCacheItf comCache = mApMgr.GetCommunityCache();    
      mServerTalker = ServerTalker.Create(serverTalkerObserver,
            serverTalkerDataSupplier, mConfig, behaviorMgr, serviceDetector, comCache);
      mServerTalker.SetApMgr(apMgrItf);

      // Initialize the Service Detector
      InitServiceDetector(serviceDetector);
      
      // Created last. CreateBandwidthProbe depends on it being non-null, which holds only after a
      // full, successful Init.
      mBandwidthData = WfBandwidthProbeData.Create(behaviorMgr);
      }

   private void SetRssiValues(
         int nativeWiFiWeakestRssi,
         int nativeWiFiStrongestRssi,
         int nativeCellWeakestRssi,
         int nativeCellStrongestRssi)
      throws WfException
      {
      int absDiff;
      float standardSignal; 
      // The sign of diff is kept. When the platform's strongest value is below its weakest, the
      // factor is negative and the mapping still runs weakest to 0 and strongest to the top value.
      int diff = nativeWiFiStrongestRssi - nativeWiFiWeakestRssi;
      if (diff >= 0)
         absDiff = diff;
      else absDiff = -diff;
      // The accepted span is 10 to 1000 native units in either direction, which also rules out a
      // zero diff before the division.
      if (absDiff < 10)
         {
         throw new WfException(
            "Difference between nativeWiFiWeakestRssi and nativeWiFiStrongestRssi seems too small. " +
            "Please verify the actual possible values in your platform");
         }
      else if (absDiff > 1000)
         {
         throw new WfException(
            "Difference between nativeWiFiWeakestRssi and nativeWiFiStrongestRssi seems too big. " +
            "Please verify the actual possible values in your platform");
         }
      // else diff size is ok
      
      standardSignal = TWiFiSignal.WIFI_SIGNAL_STRONGEST.FromEnumToInt();
      // For a native range of [-100 .. -50] with strongest standard value S: diff = 50 and factor
      // = S/50.
      mWiFiSignalFactor = standardSignal/diff;
      // Continuing that example, shift = 100*S/50 = 2S. So -100 maps to 0 and -50 maps to S.
      mWiFiSignalShift = -(mWiFiSignalFactor*nativeWiFiWeakestRssi);
 
      diff = nativeCellStrongestRssi - nativeCellWeakestRssi;
      if (diff >= 0)
         absDiff = diff;
      else absDiff = -diff;
      if (absDiff < 10)
         {
         throw new WfException(
               "Difference between nativeCellWeakestRssi and nativeCellStrongestRssi seems too small. " +
               "Please verify the actual possible values in your platform");
         }
      else if (absDiff > 1000)
         {
         throw new WfException(
               "Difference between nativeCellWeakestRssi and nativeCellStrongestRssi seems too big. " +
               "Please verify the actual possible values in your platform");
         }
      // else diff size is ok
      
      standardSignal = TCellSignal.CELL_SIGNAL_STRONGEST.FromEnumToInt();
      // The cellular mapping uses the same formula as WiFi, with its own range and strongest
      // value.
      mCellSignalFactor = standardSignal/diff;
      mCellSignalShift = -(mCellSignalFactor*nativeCellWeakestRssi);
      }

   
   private void VerifyFactories()
      throws WfException
      {
      // Each call is made only for its exception; the returned factories are discarded.
      FileGlobals.GetFactory();
      TimeGlobals.GetFactory();
      WfNetGlobals.GetFactory();
      WfHesGlobals.GetFactory();
      WfEncGlobals.GetFactory();
      }
   
   private void HandleUpgrade(BehaviorMgrItf behaviorMgr, ServerTalkerDataSupplierItf serverTalkerDataSupplier)
      throws WfException
      {
      CreateBehaviorUpgradeEvent(behaviorMgr, serverTalkerDataSupplier);   
      ForceRegister();
      }

   private void CreateBehaviorUpgradeEvent(
         BehaviorMgrItf behaviorMgr,
         ServerTalkerDataSupplierItf serverTalkerDataSupplier)
      throws WfException
      {
      // Without a behavior manager, no version event is sent. With one, serverTalkerDataSupplier
      // must be non-null, because it is dereferenced below.
      if (behaviorMgr != null)
         {
         RegisterData data = new RegisterData(serverTalkerDataSupplier);
         DataSetterRegisterItf dataItf = data;
         
         // Fills data, including mWefiVer, which becomes the version reported in the notification.
         serverTalkerDataSupplier.GetRegisterData(dataItf);

         TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
         long localTimeMsSince1970 = timeFactory.LocalTime();
         
         WeFiVersionUpdate versionNotif = new WeFiVersionUpdate(localTimeMsSince1970, data.mWefiVer);
         behaviorMgr.Notify(versionNotif);
         }
      }

   private void ForceRegister() throws WfException
      {
      WfConfigWrapperItf wrapper = mConfig.GetWrapper();
      WfConfidentialConfigItf config = wrapper.GetConfidentialConfig();
      
      // SetCnc(0) is written inside Open/Close. The finally block closes the config even if Open
      // or SetCnc throws.
      try
         { 
         config.Open();
         config.SetCnc(0);
         }
      finally
         {
         CloseKey(config);
         }
      }

   private void CloseKey(WfConfidentialConfigItf config)
      {
      // The null check lets this be used as a cleanup step without checks at the call site.
      if (config != null)
         {
         config.Close();
         }
      }
   
   private String NormalizeRootDir(String wefiRootDir) throws WfException
      {
      String dir = WeFiFileUtils.NormalizeDir(wefiRootDir);
      return dir;
      }
   
   private void InitServiceDetector(ServiceDetectorItf serviceDetector)
         throws WfException
   {
      // The service detector is mandatory. The NullPointerException is turned into a WfException
      // by Create.
      if (serviceDetector == null)
      {
         // the core module requires a ServiceDetectorItf
         throw new NullPointerException("serviceDetector interface is null");
      }
      WfConfigWrapper conf = WfConfigWrapper.Create(mConfig);
      WfRuntimeConfigItf runtime = conf.GetRuntimeConfig();
      ArrayList<WfVerificationSiteItf> verSites;
      // The runtime config is always closed, even if GetVerSites throws. In that case the
      // exception propagates and verSites is never used.
      try
      {
         runtime.Open();
         verSites = runtime.GetVerSites();
      }
      finally
      {
         if (runtime != null)
         {
            runtime.Close();
         }
      }
      serviceDetector.OnConfigurationChange(verSites);
      // Stored only after the detector has accepted the verification sites, so a failure here
      // leaves the field null.
      mServiceDetector = serviceDetector;   
   }
   
   private void CreateConfig(WfConfigInitItf configInitializer, String wefiRootDir) throws WfException
      {
      WfConfig config = WfConfig.Create(configInitializer, wefiRootDir);
      WfConfigItf configItf = (WfConfigItf)config;
      mConfig = configItf;
      }
   }
