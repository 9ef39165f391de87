/*
 * Manages the encrypted quality cache files. It accepts only files of the encrypted quality type,
 * opens each with a per-index cipher and the shared key, and answers BSSID lookups by asking the
 * files in order. After loading, the first file's header values are copied into
 * AccessPointQuality's static fields and its time slices are kept here, while every later file
 * must carry identical values to be valid. The current time-slice index comes from the local time
 * of day and is recomputed when the first file loads or when UpdateTimeIndex is called.
 */
package com.bratenor.cache;

import com.bratenor.core.impl.AccessPointQuality;
import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.file.FileMgrItf;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

public class WfQualityCacheMgr extends WfEncryptedCacheFilesMgr {

	////////////////////////////////////////////////////////////////////////////////
	// Module specific

	private static final String mModule = "CommCache";

	/**
	 * Used when Create is given a non-positive file count.
	 */
	private static final int MAX_FILES_DEFAULT = 1;
	private static final long MILLI_PER_MINUTE = 60 * 1000;
	private static final long MINUTES_PER_DAY = 24 * 60;


	////////////////////////////////////////////////////////////////////////////////
	// Attributes
	private TimeFactoryItf mTimeFactory;
	private ArrayList<WfTimeSlice> mTimeSlices = null;
	private int mTimeSliceIndex = -1;

	
	public static WfQualityCacheMgr Create(int maxFiles, WfCacheFileMgrObserverItf observer) throws WfException {
		if (maxFiles <= 0) {
			maxFiles = MAX_FILES_DEFAULT;
		}
		WfQualityCacheMgr self = new WfQualityCacheMgr(maxFiles, observer);
		self.DoConstruct();
		return self;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Essential API

	public WfQualityCacheRecord GetFromCache(Bssid bssid) {
		WfQualityCacheRecord retVal = null;
		// No lookup happens while the base class is reloading; the call then returns null.
		if (!super.IsReloading()) {
			ArrayList<WfCacheFileItf> lst = GetFiles();
			int count = lst.size();
			for (int i = 0; i < count; i ++) {
				WfCacheFileItf itf = lst.get(i);
				WfQualityCacheFileReader file = WfQualityCacheFileReader.UpCast(itf);
				// Files that failed to load are skipped, and a lookup exception is logged and
				// treated as a miss, so the next file is still tried; the first non-null record
				// wins.
				if (!file.HasError()) {
					try {
						retVal = file.GetRecord(bssid);
					} catch (WfException e) {
						if (WfLog.mLevel >= 2) {
							WfLog.Warn(mModule, new StringBuilder("Failed to get quality cache data for ").append(bssid.toString()).append(": ").append(e.toString()));
						}
						retVal = null;
					}
					if (retVal != null) {
						break; // Found
					}
				}
			}
		}
		return retVal;
	}

	@Override
	public boolean CaresAboutFile(String fullName) {
		TPidFileType type = WeFiComCacheUtils.GetPidType(fullName);
		boolean retVal = type == TPidFileType.PFT_QUALITY_ENCRYPTED;
		return retVal;
	}

	@Override
	public WfCacheFileItf CreateAndOpenFile(FileMgrItf fileMgr, int index,
			String fullFileName) throws WfException {
		// Each file index gets its own cipher from the base class while the key is shared; load
		// failures do not throw here but show up through HasError.
		WfCipherItf cipher = super.GetCipher(index);
		WfSecretKeySpecItf key = super.GetKey();
		WfQualityCacheFileReader file = WfQualityCacheFileReader.CreateAndOpen(fileMgr, fullFileName, cipher, key);
		
		WfCacheFileItf itf = file;
		return itf;
	}

	@Override
	public boolean PostLoadValidity(WfCacheFileItf file, int index) {
		boolean retVal = true;
		WfQualityCacheFileReader f = (WfQualityCacheFileReader)file;
		// Index 0 is the reference file: its values become the process-wide AccessPointQuality
		// settings, with the roaming score stored as mHomeNetScore, and its time slices are kept,
		// so the time index is recomputed.
		if (index == 0) {
			// Extract all AccessPointQuality fields
			AccessPointQuality.mOrigMaxQ = f.GetOrigMaxQ();
			AccessPointQuality.mMaxQw = f.GetMaxQw();
			AccessPointQuality.mMaxQc = f.GetMaxQc();
			AccessPointQuality.mDefaultHw = f.GetDefaultHw();
			AccessPointQuality.mDefaultHc = f.GetDefaultHc();
			AccessPointQuality.mWiFiRssiScore = f.GetWiFiRssiScore();
			AccessPointQuality.mCellRssiScore = f.GetCellRssiScore();
			AccessPointQuality.mHomeNetScore = f.GetRoamingScore();
			mTimeSlices = f.GetTimeSlices();
			UpdateTimeIndex();
		}
		else {
			// Make sure all files share the same qualityInfo values
			if (AccessPointQuality.mOrigMaxQ != f.GetOrigMaxQ() || AccessPointQuality.mMaxQw != f.GetMaxQw() || AccessPointQuality.mMaxQc != f.GetMaxQc() ||
					AccessPointQuality.mDefaultHw != f.GetDefaultHw() || AccessPointQuality.mDefaultHc != f.GetDefaultHc() ||
					AccessPointQuality.mWiFiRssiScore != f.GetWiFiRssiScore() || AccessPointQuality.mCellRssiScore != f.GetCellRssiScore()  ||
					AccessPointQuality.mHomeNetScore != f.GetRoamingScore() || !SameTimeSlices(mTimeSlices, f.GetTimeSlices())) {
				// Any mismatch marks this later file invalid and leaves the reference values
				// unchanged.
				retVal = false;
			}
		}
		return retVal;
	}

	@Override
	public String PrefixForDebug() {
		return WeFiComCacheUtils.GetPrefix(TPidFileType.PFT_QUALITY_ENCRYPTED);
	}

	public int GetTimeSliceIndex() {
		return mTimeSliceIndex;
	}
	
	public int GetNumTimeSlices() {
		return mTimeSlices == null ? 0 : mTimeSlices.size();
	}

	public boolean UpdateTimeIndex() {
		int prev = mTimeSliceIndex;
		mTimeSliceIndex = CalculateTimeIndex();
		// Returns true only when the slice index changed.
		return mTimeSliceIndex != prev;
	}

	private WfQualityCacheMgr(int maxFiles, WfCacheFileMgrObserverItf observer) {
		super(maxFiles, observer);
	}

	private void DoConstruct() throws WfException {
		super.Construct();
		mTimeFactory = TimeGlobals.GetFactory();
	}

	private int CalculateTimeIndex() {
		int retVal;
		// The minute of the day is the number of whole minutes since the epoch, taken modulo 1440.
		long now = mTimeFactory.LocalTime();
		long nowMinutes = now / MILLI_PER_MINUTE; // minutes since epoch
		long minutesFromMidnight = nowMinutes % MINUTES_PER_DAY;
		int num = GetNumTimeSlices();
		// Expects slices ordered by start minute: the result is the last slice starting at or
		// before now, wrapping to the last slice when now is before the first start. For example,
		// with starts 360 and 1080, minute 180 gives 1, 600 gives 0 and 1200 gives 1; with no
		// slices the result is -1.
		if (num > 0) {
			int ind = -1;
			for (int i = 0; i < num; i ++) {
				WfTimeSlice timeSlice = mTimeSlices.get(i);
				if (minutesFromMidnight < timeSlice.GetBeginMinutesFromMidnight()) {
					ind = i;
					// Take the previous index (minus one)
					ind = ind == 0 ? num - 1 : ind - 1;
					break;
				}
			}
			if (ind < 0) {
				// Now we are in the last index region
				ind = num - 1;
			}
			retVal = ind;
		}
		else {
			retVal = -1;
		}
		return retVal;
	}

	private static boolean SameTimeSlices(ArrayList<WfTimeSlice> t1, ArrayList<WfTimeSlice> t2) {
		boolean retVal;
		// Two null lists count as equal; otherwise the sizes must match and each pair of slices,
		// taken in order, must be equal.
		if (t1 == null) {
			retVal = t2 == null;
		}
		else if (t2 == null) {
			retVal = false;
		}
		else {
			int size1 = t1.size();
			int size2 = t2.size();
			if (size1 == size2) {
				retVal = true;
				for (int i = 0; i < size1; i ++) {
					WfTimeSlice timeSlice1 = t1.get(i);
					WfTimeSlice timeSlice2 = t2.get(i);
					if (!timeSlice1.equals(timeSlice2)) {
						retVal = false;
						break;
					}
				}
			}
			else {
				retVal = false;
			}
		}
		return retVal;
	}
}
