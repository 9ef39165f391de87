/*
 * Receives the data for the connect request: the app version, OS details, data-channel and setup
 * flags, one-touch account entries and the cell operator name. A supplier gets an implementation
 * through ServerTalkerDataSupplierItf.GetConnectData and calls the setters for the data it has.
 */
package com.bratenor.srvr;

import com.bratenor.lang.WfUnknownItf;

/*--------------------------------------------------------------------------*/
/*--- An operator-less supplier of data for the connect server action    ---*/
/*--------------------------------------------------------------------------*/

public interface DataSetterConnectItf extends WfUnknownItf
{
   void SetWeFiVersion     (int MajorV, int MinorV, int BuildV, int RevisionV);
   void SetOsInfo          (int MajorV, int MinorV, short MajorServiceVersion, 
                            int MinorServiceVersion, int OsId, String BuildDescription,
                            int ProductType);
   /**
    * Each call carries a single flag, so several flags need several calls.
    */
   void RaiseDataChannelFlag(TDataChannelFlag Flag);
   void RaiseSetupFlag     (TSetupFlag Flag);
   void AddOneTouchItem    (int UserId, String Name, String Pass, String NetworkName,
                           String Mail);
   void SetCellOperator    (String CellName);  
}
