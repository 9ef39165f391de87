package com.bratenor.srvr;

import com.bratenor.types.hes.TConnType;

/*--------------------------------------------------------------------------*/
/*--- An operator-less interface that helps setting up the different data ---*/
/*--- that the device sends to the server                                 ---*/
/*--------------------------------------------------------------------------*/

public interface ServerTalkerDataSupplierItf
{
	/**
	 * Each Get*Data method fills the given setter instead of returning the data.
	 */
	void        GetRegisterData (DataSetterRegisterItf Setter);
	void        GetConnectData  (DataSetterConnectItf Setter);
	void        GetTopologyData (DataSetterTopologyItf Setter);
	TOsCode     GetOsCode       ();
	TConnType	GetConnectionType ();
}
