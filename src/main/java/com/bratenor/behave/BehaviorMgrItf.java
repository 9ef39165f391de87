/*
 * Declares the behavior manager's operations: notification intake, HasReport, a BehaviorReport
 * call taking a ReqBehaviorV10 and local milliseconds since 1970, setters for cache, AP and
 * cell-data providers, shutdown-duration and item-limit options, and paired converters from
 * integer codes or typed values to strings.
 */
package com.bratenor.behave;

import com.bratenor.behave.notif.BaseNotif;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.WfCellDataSupplierItf;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TSessType;
import com.bratenor.xcpt.WfException;

import wefi.cl.ReqBehaviorV10;

public interface BehaviorMgrItf extends WfUnknownItf
{
	boolean HasReport();

	void Notify(BaseNotif notif);
	
	int BehaviorReport(ReqBehaviorV10 report, long localTimeMsSince1970);

	void SetCacheDataProvider(BehaviorCacheDataProviderItf cacheDataProvider);
	
	void SetApProvider(BehaviorApProviderItf ap);
	
	void SetCellDataSupplier(WfCellDataSupplierItf cellDataSupplier);

	void SetShutdownComputesDuration(boolean shutdownComputesDuration);

	void SetMaxItems(int maxItems) throws WfException;

	String TSessTypeInteger2String(int tst);

	String TSessType2String(TSessType t);

	String TRecTypeInteger2String(int trt);

	String TRecType2String(TRecType t);

	String TProfileStatusInteger2String(int ts);

	String TProfileStatus2String(TProfileStatus s);
}
