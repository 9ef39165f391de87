package com.bratenor.core.impl;

import com.bratenor.conf.TConnFilter;
import com.bratenor.conf.TSpotHandling;
import com.bratenor.conf.WfConfEnumStr;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.conf.WfConfigValueItf;
import com.bratenor.conf.wrap.WfConfigWrapperItf;
import com.bratenor.conf.wrap.WfPreferencesItf;
import com.bratenor.core.type.TBeaconType;
import com.bratenor.core.type.TPreferenceGroup;
import com.bratenor.logger.WfLog;
import com.bratenor.types.Bssid;
import com.bratenor.util.WfHashMapIterator;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/*!
  AccessPointSorter manages the connection decision logic.

  It takes the known spots, filters them according to the preferences,
  classifies them into preference groups and sorts them.

  Filtering:
   1. Filter-out aged
   2. Filter-out shadowed
   3. Favorite - filter-in
   4. Filter-out Ad-Hoc
   5. Filter-out encrypted that aren't in the profile
   6. Filter-out non-public that the end user didn't agree to
   7. Filter-out premium that the end user didn't agree to
   8. Filter-out captive that is measured locally and is not open
   9. Filter-out captive that require accept terms and user didn't agree to detect
   10. Filter-out captive that require sign-in and user didn't agree to detect
   11. If the preference is to connect to favorites only, then filter-out the non-favorites
   12. If the preference is to connect to ranked only, then filter-out the non-ranked (spot has no category)
*/
class AccessPointSorter implements WfConfigObserverItf
{
	/**********************************************************************************/
	/* Types and Constants                                                            */
	/**********************************************************************************/
	/*! Name of Module for the logger */
	final private static String mModule = "AP Sorter";

	/*! Result of spot filtering */
	private enum TFilterDecision
	{
		/**
		 * Gets no group (stays PRG_FILTERED_OUT) and is never a connection candidate.
		 */
		FDC_OUT,
		FDC_OUT_BUT_SHOULD_GET_GROUP, //!< not a connection candidate, but the spot still gets a group
		/**
		 * Connection candidate, unless the spot is black-listed.
		 */
		FDC_IN,
	}

	/**********************************************************************************/
	/* Private Members                                                                */
	/**********************************************************************************/
	private AccessPointComparator mComparator;
	/**
	 * The caller's map is kept, not copied, so each Order call sees its current contents.
	 */
	private HashMap<Bssid, AccessPoint> mAccessPoints;
	private AccessPointSorterObserverItf mObserver;
	private WfConfigItf mConfig;
	private boolean mConnectToWiFi, mConnectToCellular;

	/*! Filter preference - determines which spots to bring in the final spots list, and which to discard */
	private TConnFilter mConnFilter = TConnFilter.SFL_NONE;

	/*! Spot handling for premium spots - determines if to allow spot for connect, based on agreement to terms */
	private TSpotHandling mPremiumHandling = TSpotHandling.CHN_DENY;

	/*! Spot handling for non-public spots - determines if to allow spot for connect, based on agreement to terms */
	private TSpotHandling mNonPublicHandling = TSpotHandling.CHN_DENY;

	/*! True if a home spot was seen in the list - then non-home spots become not candidates */
	private boolean mHomeSpotSeen = false;

	/*! Config values containing pre-connection-decision preferences */
	private boolean mSignInDetect, mSignInConnect, mAcceptTermsDetect, mAcceptTermsConnect;
	
	/**********************************************************************************/
	/* Construction                                                                   */
	/**********************************************************************************/

	/// factory
	public static AccessPointSorter Create(HashMap<Bssid, AccessPoint> data, WfConfigItf config, AccessPointSorterObserverItf observer)
	 throws WfException
	{
		// Construct can throw, so Create never hands out a sorter whose preferences were not read.
		AccessPointSorter self = new AccessPointSorter(data, config, observer);
		self.Construct();
		return self;
	}

	/// c'tor
	private AccessPointSorter(HashMap<Bssid, AccessPoint> data, WfConfigItf config, AccessPointSorterObserverItf observer)
	{
		mAccessPoints = data;
		mComparator   = null;
		mConfig       = config;
		mObserver     = observer;
		if (data == null)
		 {throw new IllegalArgumentException();}
		// Order sorts with this comparator, then numbers connection order from list position.
		mComparator = new AccessPointComparatorLargerRssiFirst();
	}

	/**
	 * Takes a snapshot of the preferences, then registers as observer so that later changes reach
	 * HandlePreferenceValue.
	 */
	private void Construct() throws WfException
	{
		// get items of interest that are part of preferences
		WfConfigWrapperItf configWrapper = null;
		WfPreferencesItf prefs = null;
		try
		{
			configWrapper = mConfig.GetWrapper();
			prefs = configWrapper.GetPreferencesConfig();
			prefs.Open();
			mConnectToWiFi = prefs.GetConnectWiFi();
			mConnectToCellular = prefs.GetConnectCell();
			mSignInDetect = prefs.GetSignInDetect();
			mSignInConnect = prefs.GetSignInConnect();
			mAcceptTermsDetect = prefs.GetAcceptTermsDetect();
			mAcceptTermsConnect = prefs.GetAcceptTermsConnect();
			mConnFilter = prefs.GetConnFilter();
			mNonPublicHandling = prefs.GetNonPublicHandling();
			mPremiumHandling = prefs.GetPremiumHandling();
			// Registered only after every field is read, so a change reported here overwrites the
			// snapshot instead of being overwritten by it.
			mConfig.AddObserver("/wefi/preferences", this);
		}
		finally
		{
			if (prefs!=null)
			 {prefs.Close();}
		}
	}

	/**********************************************************************************/
	/* Implementation                                                                 */
	/**********************************************************************************/

	/*!
	 * @return the access points, grouped and sorted in connection order
	 */
	public ArrayList<AccessPoint> Order()
	{
		// ComputePreferneceGroup only ever sets this flag, so it must be cleared on each call.
		// Otherwise a home spot from an earlier run would still demote the non-home spots.
		mHomeSpotSeen = false;
		ArrayList<AccessPoint> spotsLst = new ArrayList<AccessPoint>();
		/* 1. Set Preference Group */
		SetSpotsPreferenceGroup(spotsLst);

		/* 2. Sort */
		SortForAutomaticAlgorithm(spotsLst);
		
		// final list
		LogList(spotsLst);
		return spotsLst;
	}

	/*!
	 * Larger RSSI first
	 */
	public int RssiOrdering(AccessPoint ap1, AccessPoint ap2)
	{
		int rssi1 = ap1.GetRssiAsInt();
		int rssi2 = ap2.GetRssiAsInt();
		// A positive result puts ap2 first. Example: ap1 at -50 and ap2 at -70 give -70 - (-50) =
		// -20, so ap1 (stronger) comes first.
		return rssi2 - rssi1;
	}

	/*!
	 */
	public boolean GetConnectToWiFi() {return mConnectToWiFi;}

	/*!
	 */
	public boolean GetConnectToCellular() {return mConnectToCellular;}

	/*!
	 * Diagnostic
	 */
	static public void LogList(ArrayList<AccessPoint> lst)
	{ 	
		// Below level 5 nothing is logged, so building the lines is skipped entirely.
		if (WfLog.mLevel<5)
		 {return;}
		
		// log list summary 
		if (WfLog.mLevel>=5)
		 {WfLog.Noise(mModule, "== Spot list start ==");}
		
		// go over the list and print spots details 
		int count = lst.size();
		for (int i=0; i<count; i++)
		 {
			AccessPoint ap = lst.get(i);
			StringBuilder sb = new StringBuilder("");
			sb.append(i).append(". ");
			// Returns the index of the next line to append, negative when the spot has no more
			// lines.
			int lineIndex = ap.AppendLogLine(0, sb);
			if (WfLog.mLevel>=5)
			 {WfLog.Noise(mModule, sb.toString());}
			sb.setLength(0);
			sb.append("  ");
			while (lineIndex>=0)
			 { 
				 lineIndex = ap.AppendLogLine(lineIndex, sb); 
				 if (WfLog.mLevel>=5)
				  {WfLog.Noise(mModule, sb.toString());}
				 // Cuts back to the two-space indent, so each continuation line starts fresh.
				 sb.setLength(2);
			 }
		 }
		
		// summary end
		if (WfLog.mLevel>=5)
		 {WfLog.Noise(mModule, "== Spot list end ==");}	 
	}

	/*!
	 *  Sort the spots with the comparator, then set the connection order.
	 *
	 *  @param spotsLst
	 */
	private void SortForAutomaticAlgorithm(ArrayList<AccessPoint> spotsLst)
	{
		if (WfLog.mLevel>=4)
		 {WfLog.Debug(mModule, "Sorting spots");}

		// Collections.sort is stable, so spots the comparator ties keep the map's iteration order.
		Collections.sort(spotsLst, mComparator);

		PerformPostSort(spotsLst);
	}

	/*!
	 * Sets the connection order.
	 * If a home spot was seen, all non-home spots stop being connection candidates.
	 *
	 * @param spotsLst
	 */
	private void PerformPostSort(ArrayList<AccessPoint> spotsLst)
	{
		int size = spotsLst.size();
		for (int i=0; i<size; i++)
		 {
			AccessPoint ap = spotsLst.get(i);

			TPreferenceGroup grp = ap.GetPreferenceGroup();
			// Runs after every group is set, so the flag covers the whole list. Any non-home spot
			// loses candidacy, even one that passed the filter.
			if (mHomeSpotSeen==true && grp != TPreferenceGroup.PRG_HOME)
			 {ap.SetIsConnectionCandidate(false);}

			// Connection order is 1-based and follows the sorted position. Filtered-out spots are
			// numbered too.
			ap.SetConnectionOrder(i+1);
		 }
	}

	/*!
	 * Sets the preference group of every access point and adds it to the list.
	 */
	private void SetSpotsPreferenceGroup(ArrayList<AccessPoint> spotsLst)
	{
		AccessPoint ap = null;
		// add to sorted container every spot that was added to the original container.
		WfHashMapIterator<Bssid, AccessPoint> iter = new WfHashMapIterator<Bssid, AccessPoint>(mAccessPoints);
		while (iter.hasNext())
		 {
			Map.Entry<Bssid, AccessPoint> entry = iter.next();
			ap = entry.getValue();
			SetSpotPreferenceGroup(ap);
			spotsLst.add(ap);
		 }
	}

	/*!
	 * Sets spot group, that is computed from the settings and properties of the spot.
	 * Incorporates filtering
	 */
	public void SetSpotPreferenceGroup(AccessPoint ap)
	{
		// Kept only when the filter decision is FDC_OUT.
		TPreferenceGroup grp=TPreferenceGroup.PRG_FILTERED_OUT;

		// Spot filtering. FDC_OUT does not get a group.
		TFilterDecision decision = FilterDecision(ap);
		// Only filtered-in spots that are not black-listed are connection candidates
		ap.SetIsConnectionCandidate(decision==TFilterDecision.FDC_IN && ap.IsInBlackList()==false);

		// FDC_OUT_BUT_SHOULD_GET_GROUP spots get a real group but stay non-candidates.
		if (decision!=TFilterDecision.FDC_OUT)
		 {grp = ComputePreferneceGroup(ap);}

		ap.SetPreferenceGroup(grp);
		
		if (WfLog.mLevel>=5)
		 {
			Bssid bssid = ap.GetBssid();
			String name = bssid.toString();
			String grpStr=WfTypeStr.TPreferenceGroup_(grp);
			if (WfLog.mLevel>=5)
			 {WfLog.Noise(mModule, new StringBuilder("Group for \"").append(name).append("\": ").append(grpStr));}
		 }
	}

	/*!
	 * Computes the preference group of the spot; the groups are checked by priority.
	 * Also records whether a home spot was seen.
	 * */
	private TPreferenceGroup ComputePreferneceGroup(AccessPoint ap)
	{
		TPreferenceGroup group;
		// Checked in priority order and the first match wins. A home spot sets the flag even when
		// its filter decision made it a non-candidate. Aged, shadowed and ad-hoc non-favorite
		// spots never reach here.
		if (IsHomeGroup(ap))
		 {mHomeSpotSeen = true; group = TPreferenceGroup.PRG_HOME;}
		else if (IsPrefferedGroup(ap))
		 {group = TPreferenceGroup.PRG_PREFERRED;}
		else if (IsPremiumWithCreds(ap))
		 {group = TPreferenceGroup.PRG_PREMIUM_WITH_CREDS;}
		else if (IsApprovedGroup(ap))
		 {group = TPreferenceGroup.PRG_APPROVED;}
		else if (IsPublicFreeGroup(ap))
		 {group = TPreferenceGroup.PRG_PUBLIC_FREE;}
		else if (IsInternetVerifiedGroup(ap))
		 {group = TPreferenceGroup.PRG_INTERNET_VERIFIED;}
		else if (IsOpenGroup(ap))
		 {group = TPreferenceGroup.PRG_OPEN;}
		else if (IsPaidGroup(ap))
		 {group = TPreferenceGroup.PRG_PAID;}
		else if (IsUnlikelyGroup(ap))
		 {group = TPreferenceGroup.PRG_UNLIKELY;}
		else if (IsUnPredictableGroup(ap))
		 {group = TPreferenceGroup.PRG_UNDETECTABLE;}
		else
		 {FilteredOutLog("No match for any other group"); group = TPreferenceGroup.PRG_FILTERED_OUT;}

		return group;
	}

	/*!
	 */
	private boolean IsUnPredictableGroup(AccessPoint ap)
	{
		boolean bIsLocked = ap.IsEncrypted();
		boolean bIsBlackListed = ap.IsInBlackList();
		return (bIsLocked || bIsBlackListed);
	}

	/*!
	 * Captive, or premium without known credentials.
	 */
	private boolean IsUnlikelyGroup(AccessPoint ap)
	{
		boolean unlikely = false;

		boolean isCaptive = ap.IsCaptive();
		// Reached only after the paid check failed, so every remaining captive spot ends up here.
		if (isCaptive== true)
		 {unlikely = true;}
		else
		 {
			boolean isPremium = ap.IsPremium();
			boolean premiumCredsKnown = ap.IsPremiumCredsKnown();
			if (isPremium==true && premiumCredsKnown==false)
			 {unlikely = true;}
		 }
		return unlikely;
	}

	/*!
	 */
	private boolean IsPaidGroup(AccessPoint ap)
	{
		boolean paid = false;

		boolean isCaptive = ap.IsCaptive();
		if (isCaptive== true)
		 {
			boolean loginRequiresCreds = ap.LoginRequiresCredentials();
			boolean credsKnown = ap.IsWisprCredsKnown();
			boolean isPaid = ap.IsPaid();

			// Known credentials on a paid sign-in spot qualify without checking the preferences.
			// Otherwise both the detect and the connect preference must be on for the login type.
			if (loginRequiresCreds==true && credsKnown==true && isPaid==true)
			{
				paid = true;
			}
			else
			{
				if (loginRequiresCreds==true)
				 {
					if (mSignInDetect==true && mSignInConnect==true)
					 {paid = true;}
				 }
				else
				 {
					if (mAcceptTermsDetect==true && mAcceptTermsConnect==true)
					 {paid = true;}
				 }
			}
		 }
		
		return paid;
	}

	/*!
	 *
	 */
	private boolean IsOpenGroup(AccessPoint ap)
	{
		boolean result = false;

		boolean isEncrypted = ap.IsEncrypted();
		boolean isVerified = ap.IsInternetVerified();
		boolean isCaptive = ap.IsCaptive();

		// Differs from the verified group only in IsInternetVerified, so a spot matches at most
		// one of the two.
		if (isVerified== false && isEncrypted==false && isCaptive==false)
		 {result = true;}

		return result;
	}


	/*!
	 */
	private boolean IsInternetVerifiedGroup(AccessPoint ap)
	{
		boolean result = false;

		boolean isVerified = ap.IsInternetVerified();
		boolean isEncrypted = ap.IsEncrypted();
		boolean isCaptive = ap.IsCaptive();

		if (isVerified== true && isEncrypted==false && isCaptive==false)
		 {result = true;}

		return result;
	}

	/*!
	 * Captive: open, free with known credentials, or accept-terms.
	 * Not captive: has a category and is not paid or is unlocked.
	 */
	private boolean IsPublicFreeGroup(AccessPoint ap)
	{
		boolean result = false;

		boolean isCaptive = ap.IsCaptive();
		if (isCaptive==true)
		 {
			boolean isOpenCaptive = ap.IsOpenCaptive();
			if (isOpenCaptive ==true)
			 {result=true;}
			else
			 {
				boolean loginRequiredCreds = ap.LoginRequiresCredentials();
				boolean knownCreds = ap.IsWisprCredsKnown();
				boolean isPaid = ap.IsPaid();

				// Free sign-in with known credentials. The paid case was taken earlier by the
				// premium or approved groups, or later by the paid group.
				if (loginRequiredCreds ==true && knownCreds==true && isPaid==false)
				{
					result = true;
				}
				else
				{
					boolean acceptTerms = ap.IsCaptive()==true && ap.IsLoginTypeAcceptTerms();
					if (acceptTerms==true)
					 {result = true;}
				}
			 }
		 }
		else
		 {
			boolean hasCategory = ap.HasCategory();
			if (hasCategory ==true)
			 {
				boolean isPaid = ap.IsPaid();
				boolean isUnlocked = ap.IsPwdUnlocked();
				// A ranked spot qualifies if it is free, or paid but unlocked.
				if (isPaid==false || isUnlocked==true)
				 {result = true;}
			 }
		 }
		return result;
	}

	/*!
	 */
	private boolean IsApprovedGroup(AccessPoint ap)
	{
		boolean hasProfile = ap.HasProfile();
		boolean isPublic = ap.IsPublic();
		return hasProfile==true && isPublic==false;
	}

	/*!
	 */
	private boolean IsHomeGroup(AccessPoint ap)
	{
		boolean isHomeSpot = ap.IsHomeSpot();
		return isHomeSpot;
	}

	/*!
	 */
	private boolean IsPrefferedGroup(AccessPoint ap)
	{
		boolean isUnlocked = ap.IsEncrypted()==true && ap.HasProfile()==true;
		boolean isPublic = ap.IsPublic();
		return isUnlocked==true && isPublic==false;
	}

	/*!
	 */
	private boolean IsPremiumWithCreds(AccessPoint ap)
	{
		boolean isPremiumWithCreds = ap.IsPremiumCredsKnown();
		return isPremiumWithCreds;
	}

	/*!
	 * Decide if spot goes IN or OUT of the connection logic domain.
	 * Decisions by order.
	 */
	private TFilterDecision FilterDecision(AccessPoint ap)
	{
		TFilterDecision decision;

		// 1. Aged
		if (ap.IsAged()==true)
		 {
			if (WfLog.mLevel>=5)
			 {WfLog.Noise(mModule, FilteredOutLog("aged"));}
			decision = TFilterDecision.FDC_OUT;
		 }
		// 2. Shadowed
		else if (ap.IsShadowed()==true)
		 {
			if (WfLog.mLevel>=5)
			 {WfLog.Noise(mModule, FilteredOutLog("shadowed"));}
			decision = TFilterDecision.FDC_OUT;
		 }
		// 3. Favorite
		else if (ap.IsFavorite()==true)
		 {decision = TFilterDecision.FDC_IN;}
		// 4. Ad-Hoc
		else if (ap.GetType()==TBeaconType.WF_BEACON_AD_HOC)
		 {
			if (WfLog.mLevel>=5)
			 {WfLog.Noise(mModule, FilteredOutLog("adhoc"));}
			decision = TFilterDecision.FDC_OUT;
		 }
		// 5. Encrypted, no profile
		else if (ap.IsEncrypted()==true)
		 {
			if (WfLog.mLevel>=5)
				{WfLog.Noise(mModule, FilteredOutLog("encrypted without profile"));}
			decision = TFilterDecision.FDC_OUT_BUT_SHOULD_GET_GROUP;
		 }
		else
		 {
			// 6. Disclaimer - user not agreeing for non-public or for premium
			boolean isPublic = ap.IsPublic();
			if (isPublic==false)
			 {
				// CHN_DENY rejects every non-public spot, CHN_ASK only those whose disclaimer was
				// declined. Any other handling value lets the spot through.
				if (mNonPublicHandling==TSpotHandling.CHN_DENY)
				 {return TFilterDecision.FDC_OUT_BUT_SHOULD_GET_GROUP;}
				else if (mNonPublicHandling==TSpotHandling.CHN_ASK)
				 {
					if (ap.NonPublicDisclaimerDeclined()==true)
					 {return TFilterDecision.FDC_OUT_BUT_SHOULD_GET_GROUP;}
				 }
			 }
			boolean isPremium = ap.IsPremium();
			if (isPremium==true)
			 {
				if (mPremiumHandling==TSpotHandling.CHN_DENY)
				 {return TFilterDecision.FDC_OUT_BUT_SHOULD_GET_GROUP;}
				else if (mPremiumHandling==TSpotHandling.CHN_ASK)
				 {
					if (ap.PremiumDisclaimerDeclined()==true)
					 {return TFilterDecision.FDC_OUT_BUT_SHOULD_GET_GROUP;}
				 }
			 }

			// 7. Captive measured locally and not open
			if (ap.IsCaptive()==true)
			 {
				if (ap.IsAccessMeasuredLocally()==true && ap.IsOpenCaptive() ==false)
				 {
					return TFilterDecision.FDC_OUT_BUT_SHOULD_GET_GROUP;
				 }
				// 8. Captive with accept-terms or sign-in, and no detection flag for it
				final boolean acceptTerms=ap.IsLoginTypeAcceptTerms();
				if (acceptTerms==true)
				 {
					if (mAcceptTermsDetect==false)
					 {
						if (WfLog.mLevel>=5)
						 {WfLog.Noise(mModule, FilteredOutLog("acceptTerms"));}
						return TFilterDecision.FDC_OUT_BUT_SHOULD_GET_GROUP;
					 }
				 }
				else // sign in
				 {
					if (mSignInDetect==false)
					 {
						if (WfLog.mLevel>=5)
						 {WfLog.Noise(mModule, FilteredOutLog("sign-in"));}
						return TFilterDecision.FDC_OUT_BUT_SHOULD_GET_GROUP;
					 }
				 }
			 }

			// 9. Connection filter: favorites only, or ranked only
			if (mConnFilter !=TConnFilter.SFL_NONE)
			 {
				// favorites only
				if (mConnFilter ==TConnFilter.SFL_FAVORITE)
				 {
					if (WfLog.mLevel>=5)
					 {WfLog.Noise(mModule, FilteredOutLog("Not favorite"));}
					return TFilterDecision.FDC_OUT_BUT_SHOULD_GET_GROUP;
				 }
				else
				 {
					// all others
					boolean hasCategory = ap.HasCategory();
					if (hasCategory==false)
					  {
						if (WfLog.mLevel>=5)
						 {WfLog.Noise(mModule, FilteredOutLog("No category"));}
						return TFilterDecision.FDC_OUT_BUT_SHOULD_GET_GROUP;
					  }
				 }
			 }

			decision = TFilterDecision.FDC_IN;
		 }

		return decision;
	}

	/*!
	 */
	static private String FilteredOutLog(String reason)
	{
		String s = "Spot filtered out: " + reason;
		return s;
	}


	/**********************************************************************************/
	/* WfConfigObserverItf implementation                                             */
	/**********************************************************************************/

	/*!
	* A preference value was modified.
	* @param fullPath - full path to value
	* @param oldValue - former value
	* @param newValue - new value
	*/
	@Override
	public void WfConfig_OnValueChanged(String fullPath,
	                                     WfConfigValueItf oldValue,
	                                     WfConfigValueItf newValue)
	{if (HandlePreferenceValue(fullPath, newValue)){}}

	/*!
	* A new preference value was created.
	* @param fullPath - full path to value
	* @param value - new value
	*/
	@Override
	public void WfConfig_OnValueCreated(String fullPath,
	                                     WfConfigValueItf value)
	{if (HandlePreferenceValue(fullPath, value)){}}

	/*!
	* A preference value was removed.
	* @param fullPath - full path to value
	* @param oldValue - deleted value.
	*/
	@Override
	public void WfConfig_OnValueRemoved(String fullPath,
	                                    WfConfigValueItf oldValue)
	{}

	/*!
	* Handle preference value created or modified
	* @param fullPath - full path to value
	* @param value - the new value
	* @return true if the path is a known preference
	*/
	private boolean HandlePreferenceValue(String fullPath, WfConfigValueItf value)
	{
		boolean ret = true;
		String prefPath = "/wefi/preferences";
		int prefPathLen = prefPath.length();
		int fullPathLen = fullPath.length();
		// The path must start with the preferences prefix.
		if (fullPath.indexOf(prefPath)!=0)
		 {return false;}

		// At least one character must follow "/wefi/preferences/". The prefix is 17 characters, so
		// the shortest accepted path is 19, e.g. "/wefi/preferences/x".
		if (fullPathLen < prefPathLen+2)
		 {return false;}
		// Rejects sibling paths such as "/wefi/preferencesX/...".
		if (fullPath.charAt(prefPathLen)!='/')
		 {return false;}

		String relative = fullPath.substring(prefPathLen+1, fullPathLen);
		try
		 {
			//1. Radio
			if (relative.equals("connect_wifi"))
			 {mConnectToWiFi = ValueToBool(value);}

			else if (relative.equals("connect_cell"))
			 {mConnectToCellular = ValueToBool(value);}

			// 2. Gating
			else if (relative.equals("sign_in_detect"))
			 {mSignInDetect = ValueToBool(value);}

			else if (relative.equals("sign_in_connect"))
			 {mSignInConnect = ValueToBool(value);}

			else if (relative.equals("accept_terms_detect"))
			 {mAcceptTermsDetect = ValueToBool(value);}

			else if (relative.equals("accept_terms_connect"))
			 {mAcceptTermsConnect = ValueToBool(value);}

			// 3. Filters
			else if (relative.equals("conn_filter"))
			 {mConnFilter = ValueToTConnFilter(value);}

			else if (relative.equals("non_public"))
			 {mNonPublicHandling = ValueToSpotHandling(value);}

			else if (relative.equals("premium"))
			 {
				// The new value is not used here. Premium handling is read again from the
				// preferences config.
				mPremiumHandling=GetPremiumPreference();
			 }

			else
			 {ret = false;}
		 }
		catch (WfException e)
		 {
			// On a conversion failure the field keeps its previous value and ret stays true.
			if (WfLog.mLevel>=1)
			 {WfLog.Err(mModule, new StringBuilder("Bad new value for ").append(fullPath).append(": ").append(e.toString()));}
		 }

		// notify so spot decisions are updated according to changed params.
		if (mObserver!=null)
		 {mObserver.AccessPointSorter_OnParamsChanged();}

		return ret;
	}

	/**********************************************************************************/
	/* Helpers                                                                        */
	/**********************************************************************************/

	/*!
	* Bool: integer
	*/
	private boolean ValueToBool(WfConfigValueItf value) throws WfException
	{
		Integer intObjVal = value.GetInt32();
		int intVal = intObjVal;
		// Any nonzero integer is true, e.g. 2 gives true.
		return intVal!=0;
	}

	/*!
	* TConnFilter: string.
	*/
	private TConnFilter ValueToTConnFilter(WfConfigValueItf value) throws WfException
	{
		 String s =value.GetString();
		 return WfConfEnumStr.String2TConnFilter(s);
	}

	/*!
	* TSpotHandling: string.
	*/
	private TSpotHandling ValueToSpotHandling(WfConfigValueItf value) throws WfException
	{
		 String s =value.GetString();
		 return WfConfEnumStr.String2TSpotHandling(s);
	}

	/*!
	 * Reads the premium handling from the preferences config.
	 * Defaults to CHN_ASK if there are no preferences.
	 */
	private TSpotHandling GetPremiumPreference() throws WfException
	{
		WfConfigWrapperItf wrapper = mConfig.GetWrapper();
		WfPreferencesItf prefs = wrapper.GetPreferencesConfig();
		TSpotHandling handling = TSpotHandling.CHN_ASK;
		if (prefs!=null)
		 {
			try
			 {
				 prefs.Open();
				 handling = prefs.GetPremiumHandling();
			 }
			finally
			 {prefs.Close();}
		 }
		return handling;
	}

}
