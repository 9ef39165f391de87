/*
 * Sink through which a provider hands over its AP list and best AP.
 */
package com.bratenor.behave;

import com.bratenor.lang.WfUnknownItf;

import java.util.ArrayList;

import wefi.cl.CnrScan;

public interface BehaviorApProviderListItf extends WfUnknownItf
{
	void SetList(ArrayList<CnrScan> apList);
	void SetBest(CnrScan bestAp);
}
