package com.bratenor.core.impl;

import com.bratenor.cache.WfQualityUtils;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TCellNetworkType;

public class AccessPointQuality implements WfUnknownItf {

	///////////////////// static fields//////////////////////////
	public static int mOrigMaxQ = 127; 
	/**
	 * These statics are shared by all instances; a change affects every spot's scores on its next
	 * Recalculate.
	 */
	public static int mMaxQw = mOrigMaxQ;
	public static int mMaxQc = 0;//changed when folowing the Full raw measurements
	public static int mDefaultHw = 0;
	public static int mDefaultHc = 0;
	//scores increase the importance of the individual factor in the calculation:
	public static int mWiFiRssiScore = 127;
	public static int mCellRssiScore = 0;//changed when folowing the Full raw measurements

	public static int mHomeNetScore = 0;//changed when folowing the Full raw measurements
	/////////////////////////////////////////////////////////////
	//all information we have about historic quality that is updated continuously
	private int mHistoricalBandwidth1000BitsPerSecond = -1;
	private WfQuality mHistoric;
	//quality according to the latest real time measurement
	private WfQuality mRealTime;
	//counter to increase enc order (or disable) by this spot's signal compared to cell signal level
	private int mBetterThanCellCounter;
	//total score weighted by history (if any) and real time
	private WfQuality mTotal;
	//////////////////////////////// functions /////////////////
	public static AccessPointQuality Create(){
		AccessPointQuality self = new AccessPointQuality();
		self.Construct();
		return self;
	}
	/**
	 * duplicates general object members
	 * @return clone
	 */
	public AccessPointQuality Duplicate(){
		AccessPointQuality clone = AccessPointQuality.Create();
		clone.mHistoricalBandwidth1000BitsPerSecond = mHistoricalBandwidth1000BitsPerSecond;
		clone.mHistoric = WfQuality.Duplicate(mHistoric);
		clone.mRealTime = WfQuality.Duplicate(mRealTime);
		clone.mTotal = WfQuality.Duplicate(mTotal);
		clone.mBetterThanCellCounter = mBetterThanCellCounter;
		return clone;
	}
	//news about spot in history improving bandwidth. use Max value
	public void SetHistoricBandwidthBitsPerSecondToAtLeast(long value){
		int value1000BitsPerSecond = (int) (value / 1000);
		if(value1000BitsPerSecond > mHistoricalBandwidth1000BitsPerSecond){
			mHistoricalBandwidth1000BitsPerSecond = value1000BitsPerSecond;
		}
	}
	public long GetHistoricBandwidthBitsPerSecond(){
		// The unknown value -1 reads back as -1000.
		return 1000 * (long)mHistoricalBandwidth1000BitsPerSecond;
	}
	//set historic score to at least the current values, note that "At Least" is needed also from 
	//Full and from cache (may have more than one match for SSID/ENC)
	public void SetHistoricScoreToAtLeast(int wifiScore, int cellScore){
		// The first historic value creates the record; later values can only raise it.
		if(mHistoric == null){
			mHistoric = WfQuality.Create(wifiScore, cellScore);
		}
		else{
			mHistoric.SetAtLeast(wifiScore, cellScore);
		}
		Recalculate();
	}
	//news about spot in scan result.
	public void SetRealTimeValues(int wifiRssiAsInt, WfCellItf cellData){
		float wifiRssiFactor = WfQualityUtils.WiFiRssiFactor(wifiRssiAsInt);
		float cellRssiFactor = 0;
		float homeNetFactor = 0;
		if(cellData != null){
			cellRssiFactor = WfQualityUtils.CellRssiFactor(cellData.GetSignalAsInt());
			homeNetFactor = WfQualityUtils.HomeNetworkFactor((cellData.GetNetworkType() == TCellNetworkType.CNT_HOME_NETWORK));
		}
		// The result is truncated. Example: with a score of 127 and a factor of 0.5, 63.5 becomes
		// 63.
		final int wiFiScore = (int)(mWiFiRssiScore * wifiRssiFactor);//only one WiFi factor
		final int cellScore = (int)(mCellRssiScore * cellRssiFactor + mHomeNetScore * homeNetFactor); //some factors in cell score
		//upgrade real time values if the RAW data is better than previous
		mRealTime.SetAtLeast(wiFiScore, cellScore);
		Recalculate();
	}
	/**
	 * resets the historic quality members to their initial values, to be used when DS 
	 * is not responsive so the spot values are not valid anymore and we want to get back to the beginning
	 */
	public void ResetHistoricValues(){
		// mTotal is not recomputed here, so totals reflect the reset only after the next
		// Recalculate.
		mHistoricalBandwidth1000BitsPerSecond = -1;
		//reset historic values if exist
		mHistoric = null;
	}
	/**
	 * see ResetHistoricValues, used to prevent from having a spot in the list when it is not returned by the DS
	 */
	public void ResetRealTimeValues(){
		mRealTime.Set(0, 0);
		Recalculate();
	}
	public void Recalculate(){
		// Total = historic score (or the default when there is no history or it is -1) + real-time
		// score. Example: historic -1, default 0 and real time 90 give 90.
		final int wiFiScore = GetHistoricalWiFiScore() + mRealTime.GetWiFiScore();
		final int cellScore = GetHistoricalCellScore() + mRealTime.GetCellScore();
		mTotal.Set(wiFiScore, cellScore);
	}
	public int GetWiFiScore(){
		return mTotal.GetWiFiScore();
	}
	public int GetCellScore(){
		return mTotal.GetCellScore();
	}
	public boolean HasHistoricCellScore(){
		// A cell score of -1 means none is known.
		return mHistoric == null ? false : (mHistoric.GetCellScore() != -1);
	}
	public int GetBetterThanCellCounter() {
		return mBetterThanCellCounter;
	}
	public void SetBetterThanCellCounter(int value) {
		mBetterThanCellCounter = value;
	}
	public int IncreaseBetterThanCellCounter(){
		++mBetterThanCellCounter;
		return mBetterThanCellCounter;
	}
	public void ResetBetterThanCellCounter(){
		mBetterThanCellCounter = 0;
	}
	////////////////////////// private functions //////////////////////////////
	private AccessPointQuality(){
	}
	private void Construct(){
		mHistoric = null;
		// mRealTime and mTotal are never null after Construct; mHistoric stays null until the
		// first historic score arrives.
		mRealTime = WfQuality.Create(0, 0);
		mTotal = WfQuality.Create(0, 0);
	}
	private int GetHistoricalWiFiScore(){
		int ret = 0;
		if(mHistoric == null){
			ret = mDefaultHw;
		}
		else{
			int fromCache = mHistoric.GetWiFiScore();
			ret = (fromCache == -1) ? mDefaultHw : fromCache;
		}
		return ret;
	}
	private int GetHistoricalCellScore(){
		int ret = 0;
		if(mHistoric == null){
			ret = mDefaultHc;
		}
		else{
			int fromCache = mHistoric.GetCellScore();
			ret = (fromCache == -1) ? mDefaultHc : fromCache;
		}
		return ret;
	}
}
