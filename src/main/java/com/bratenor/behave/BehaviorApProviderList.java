/*
 * Plain holder that a provider fills through SetList and SetBest; GetApList and GetBest return the
 * stored references without copying.
 */
package com.bratenor.behave;

import java.util.ArrayList;

import wefi.cl.CnrScan;

class BehaviorApProviderList implements BehaviorApProviderListItf 
{
	ArrayList<CnrScan> mApList;
	CnrScan mBestAp;
	
	public static BehaviorApProviderList Create()
	{
		BehaviorApProviderList self = new BehaviorApProviderList();
		return self;
	}
	@Override
	public void SetBest(CnrScan bestAp) {
		mBestAp = bestAp;
	}

	@Override
	public void SetList(ArrayList<CnrScan> apList) {
		mApList = apList;
	}

	public CnrScan GetBest() {
		return mBestAp;
	}

	public ArrayList<CnrScan> GetApList() {
		return mApList;
	}
	
	/**
	 * Private, so instances come only from Create.
	 */
	private BehaviorApProviderList()
	{
	}
}
