/*
 * Declares a single setter through which a caller passes the client's local IP string to the
 * topology server action.
 */
package com.bratenor.srvr;

import com.bratenor.lang.WfUnknownItf;

/*--------------------------------------------------------------------------*/
/*--- An operator-less supplier of data for the topology server action   ---*/
/*--------------------------------------------------------------------------*/

public interface DataSetterTopologyItf extends WfUnknownItf
{
   void SetClientLocalIp   (String ClientLocalIp);
}
