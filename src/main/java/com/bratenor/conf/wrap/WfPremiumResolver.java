/*
 * Caches premium providers in a list that Load fills once during Create, then answers lookups with
 * a linear scan that returns the first match, so when SSIDs or names repeat, the earlier array
 * item wins. Load opens the premium key, then the providers array, then each item, and finally
 * blocks close them in reverse, so an exception midway still closes every key it opened.
 */
package com.bratenor.conf.wrap;

import com.bratenor.conf.WfConfStr;
import com.bratenor.conf.WfConfigArrayItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.types.Ssid;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * Reads the providers once, at creation, from the array /wefi/premium/providers; each item holds
 * a "name" and the "ssid" of the provider's network. Items missing either are skipped.
 */
class WfPremiumResolver implements WfPremiumResolverItf
{
	private ArrayList<Provider> mProviders;

	public static WfPremiumResolver Create(WfConfigItf config) throws WfException
	{
		WfPremiumResolver self = new WfPremiumResolver();
		self.Load(config);
		return self;
	}

	@Override
	public WfPremiumProviderItf GetProvider(Ssid ssid)
	{
		int count = mProviders.size();
		for (int i = 0; i < count; i++)
		{
			Provider provider = mProviders.get(i);
			if (provider.mSsid.equals(ssid))
			{
				return provider;
			}
		}
		return null;
	}

	@Override
	public WfPremiumProviderItf GetProviderByName(String name)
	{
		int count = mProviders.size();
		for (int i = 0; i < count; i++)
		{
			Provider provider = mProviders.get(i);
			if (provider.mName.equals(name))
			{
				return provider;
			}
		}
		return null;
	}

	//***************************************************************************************************
	private WfPremiumResolver()
	{
		mProviders = new ArrayList<Provider>();
	}

	private void Load(WfConfigItf config) throws WfException
	{
		WfConfigKeyItf premiumKey = config.GetItemByAbsolutePath(WfConfStr.mPremiumPath);
		// A missing premium key makes creation fail, while a missing providers array only leaves
		// the list empty.
		if (premiumKey == null) throw new WfException("Cannot find premium key");
		// Declared outside the try so the finally block can close it, and only when it was
		// obtained.
		WfConfigArrayItf providers = null;
		try
		{
			premiumKey.Open();
			providers = premiumKey.GetSubArray(WfConfStr.providers);
			if (providers == null)
			{
				// Returning inside the try still runs the finally block, which closes the premium
				// key.
				return;
			}
			providers.Open();
			int size = providers.Size();
			for (int i = 0; i < size; i++)
			{
				WfConfigKeyItf item = providers.GetItem(i);
				try
				{
					// Each item is opened and closed on its own, so an item that throws still gets
					// closed before the exception leaves Load.
					item.Open();
					String name = item.GetString(WfConfStr.name);
					String ssid = item.GetString(WfConfStr.ssid);
					// FromString runs only on a present string; a null result is treated like a
					// missing ssid, and the item is dropped by the check below.
					Ssid ssidObj = (ssid == null ? null : Ssid.FromString(ssid));
					if (name != null && ssidObj != null)
					{
						mProviders.add(new Provider(name, ssidObj));
					}
				}
				finally
				{
					item.Close();
				}
			}
		}
		finally
		{
			if (providers != null)
			{
				providers.Close();
			}
			premiumKey.Close();
		}
	}

	private static class Provider implements WfPremiumProviderItf
	{
		private String mName;
		private Ssid mSsid;

		private Provider(String name, Ssid ssid)
		{
			mName = name;
			mSsid = ssid;
		}

		@Override
		public String Name()
		{
			return mName;
		}
	}
}
