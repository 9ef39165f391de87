/*
 * Receives the device description for the register request: maker, model, app version, Wi-Fi MAC,
 * unique id, screen size, touch support, OS details, setup flags, device type, time since
 * installation and campaign details. A supplier fills it through
 * ServerTalkerDataSupplierItf.GetRegisterData.
 */
package com.bratenor.srvr;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.MacAddress;

/*--------------------------------------------------------------------------*/
/*--- An operator-less supplier of data for the register server action   ---*/
/*--------------------------------------------------------------------------*/

public interface DataSetterRegisterItf extends WfUnknownItf
{
   void SetManufacturer       (String Manufacturer);
   void SetModel              (String Model);
   void SetWeFiVersion        (int MajVers, int MinVers, int BuildVers, int RevVers);                             
   void SetDeviceMacAddress   (MacAddress WiFiMac);
   void SetUniqueId           (String UUID);
   void SetScreenResolution   (int Width, int Height); 
   void SetTouch              (TTouchSupport Touch);
   void SetOsInfo             (int MajorV, int MinorV, short MajorServiceVersion, 
                               int MinorServiceVersion, int OsId, String BuildDescription,
                               int ProductType);
   /**
    * Takes one TSetupFlag per call, so several conditions are reported with repeated calls.
    */
   void RaiseSetupFlag        (TSetupFlag Flag);
   void SetDeviceType         (TDeviceType DeviceType);   
   /**
    * This is an elapsed duration in seconds, not a point in time.
    */
   void SetSecondsSinceInstallation (int Seconds);
   void SetCampaign           (int CamId, int CamTypeId, int CamSrcId, int ChannelId, 
                               String CampName, int CampPriority, long Expiration, String CampUrl);
}
