/*
 * Routes absolute configuration paths to suppliers that each own one branch of a single tree, and
 * passes value changes on to observers. Create builds the object in two steps. The constructor
 * stores the root directory; Construct then allocates the supplier and observer lists, lets an
 * optional initializer add suppliers, and loads the mandatory branches. Lookups and creation
 * normalize the path and pick the supplier whose branch is a prefix of it. They then open that
 * supplier's root key, resolve the rest of the path relative to it and close the root again.
 * Change notices arriving through WfConfigNotify_OnChange go to every observer registered on a
 * prefix of the changed path.
 */
package com.bratenor.conf;

import com.bratenor.conf.wrap.WfConfigWrapper;
import com.bratenor.conf.wrap.WfConfigWrapperItf;
import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

public class WfConfig implements WfConfigItf,
								 WfConfigNotifyItf
{
	public static WfConfig Create ( WfConfigInitItf initializer, String wefiRootDir ) throws WfException
	{
		WfConfig self = new WfConfig(wefiRootDir);
		
		self.Construct(initializer);
		
		return self;
	}
	
	private static final String mModule = "WfConfig";
	private String mWefiRootDir; // used in order to open config file 
	/**
	 * AddSupplier rejects any branch that is a string prefix of another, so at most one supplier
	 * can match a path in GetSupplier.
	 */
	private ArrayList<WfConfigSupplier> mSuppliers;
	/**
	 * Kept in registration order; the same path and observer pair may be added more than once.
	 */
	private ArrayList<WfConfigObserverItem> mObserverItems;

	@Override
	public WfConfigWrapperItf GetWrapper()
	{
		WfConfigWrapper wrapper = WfConfigWrapper.Create(this);
		return wrapper;
	}
	@Override
	public WfConfigValueItf CreateValue(TConfigValueType type) 
	{
		WfConfigValue value;
		
		// Each supported type starts at zero or the empty string; any other type is rejected with
		// IllegalArgumentException.
		switch ( type )
		{
			case CVT_INT32:
				value = WfConfigValue.Create(0);
				break;
			case CVT_INT64:
				value = WfConfigValue.Create(0L);
				break;
			case CVT_STRING:
				value = WfConfigValue.Create("");
				break;
			default:
				throw new IllegalArgumentException();
		}
		
		return	value;
	}
	@Override
	public WfConfigNameValueItf CreateNameValue(String name, WfConfigValueItf value) 
	{
		 WfMemoryNameValue ret = WfMemoryNameValue.Create ( name, value );
		 
		 return ( ret );
	}
	@Override
	public WfConfigKeyItf GetItemByAbsolutePath(String path) throws WfException 
	{
		String normalizedPath = VerifyBranchValidityAndNormalize("GetItemByAbsolutePath", path);
		
		WfConfigSupplier sup = GetSupplier(normalizedPath);
		
		WfConfigKeyItf item;
		
		// When no supplier owns the path the result is null rather than an exception, unlike
		// CreateByAbsolutePath.
		if ( sup == null )
		{
			item = null;
		}
		else
		{
			item = sup.GetRootKey();
			
			String supplierBranch = sup.GetPath();
			int supplierBranchLength = supplierBranch.length();
			// A sub-key lookup happens only when the path reaches past the supplier branch;
			// otherwise the supplier's root key itself is returned.
			if ( path.length() > supplierBranchLength )
			{
				if ( path.charAt(supplierBranchLength) != '/' )
				{
					throw new WfException("Path \"" + path + "\" is not separated from branch \"" + supplierBranch + "\" by a '/'");
				}
				if ( path.length() > supplierBranchLength + 1 )	// not only branch part of the path, but also some part of the sub-path
				{
					String relativePath = normalizedPath.substring(supplierBranchLength + 1, normalizedPath.length());
					if ( relativePath.length() != 0 )
					{
						WfConfigKeyItf result;
						// The root is opened just for the GetSub call and is closed in finally
						// even when the lookup throws.
						try
						{
							item.Open();					
							result = item.GetSub(relativePath);
						}
						catch ( WfException e ) { throw e; }
						finally
						{
							item.Close();
						}
						item = result;	// item no longer branch but may be subkey thereof
					}	
				}
			}
		}
		return	item;
	}
	@Override
	public void AddObserver(String fullPath, WfConfigObserverItf observer) throws WfException 
	{
		if ( fullPath == null || observer == null )
			throw new NullPointerException();
		// Duplicates are not checked, so registering the same pair twice gives two notifications
		// per change.
		WfConfigObserverItem observerItem = WfConfigObserverItem.Create(fullPath, observer);
		mObserverItems.add(observerItem);
	}
	@Override
	public void RemoveObserver(String fullPath, WfConfigObserverItf observer) 
	{
		if ( fullPath == null || observer == null )
			throw new NullPointerException();
		// A match needs equal path text and the identical observer object; only the first match is
		// removed, so a pair added twice must be removed twice.
		int count = mObserverItems.size();
		for ( int i = 0; i < count; i++ ) // go over all observers, find specific observer
		{
			WfConfigObserverItem observerItem = mObserverItems.get(i);
			String itemFullPath = observerItem.GetFullPath();
			WfConfigObserverItf itemObserver = observerItem.GetObserver();
			if ( itemFullPath.equals(fullPath) && itemObserver == observer )
			{
				mObserverItems.remove(i);
				break;
			}
		}
	}
	
	@Override
	public WfConfigKeyItf CreateByAbsolutePath(String path) throws WfException 
	{
		String br = VerifyBranchValidityAndNormalize("GetItemByAbsolutePath", path);
		WfConfigSupplier sup = GetSupplier(br);
		
		// Creation requires an owning supplier; there is no fallback branch.
		if ( sup == null )
		{
			throw new WfException("No supplier for creating config key: " + path);
		}
		
		String supplierBranch = sup.GetPath();
		// Worked: supplier "/a" and path "/a/b" give relativePath "b", without the leading
		// '/'.
		String relativePath	= br.length() > supplierBranch.length() ? br.substring(supplierBranch.length() + 1, br.length()) : "";
		WfConfigKeyItf branchRoot = sup.GetRootKey();

		// An empty relative path means the target is the supplier root, which is returned without
		// being opened.
		if ( relativePath.length() != 0 )
		{
			WfConfigKeyItf configKeyItf;
			try
			{
				branchRoot.Open();
				
				configKeyItf = branchRoot.GetSub(relativePath);
			}
			catch ( WfException e )
			{
				throw e;
			}
			finally
			{
				branchRoot.Close();
			}	
			
			// Missing keys are built segment by segment from the supplier root; RecursivelyCreate
			// returns null if any step fails, and that null reaches the caller.
			if ( configKeyItf == null ) {
				configKeyItf = RecursivelyCreate(branchRoot, relativePath);
			} 
			
			branchRoot	= configKeyItf;	// item no longer branch but may be subkey thereof
		}
		
		return	branchRoot;
	}
	
	@Override
	public boolean HasSupplier(String path) 
	{
		// The path goes to GetSupplier without the validation and normalization the other lookups
		// apply.
		WfConfigSupplier sup = GetSupplier(path);
		
		return sup != null;
	}
	
	@Override
	public void AddSupplier ( String branch, WfConfigKeyItf supplierKey ) throws WfException
	{
		String normalBranch = VerifyBranchValidityAndNormalize("AddSupplier", branch);
		
		int count = mSuppliers.size();
		for ( int i = 0 ; i < count ; i++ )
		{
			WfConfigSupplier sup = mSuppliers.get(i);
			
			String supplierBranch = sup.GetPath();
			
			// Rejects the new branch if either string starts with the other; for example "/a"
			// blocks both "/a/b" and a second "/a".
			if ( EitherBranchContainsTheOther(supplierBranch, normalBranch) )
			{
				throw new IllegalArgumentException("AddSupplier: cannot add branch\":" + branch + "\", because it has a containment relation with another branch: \"" + supplierBranch + "\".");
			}
		}
		
		WfConfigSupplier newSupplier = WfConfigSupplier.Create(normalBranch, supplierKey);
		mSuppliers.add(newSupplier);
	}
///////////////////////////////////////////////////////////////////////////////////////////	
	
	// Constructor
	private WfConfig ( String wefiRootDir ) // wefiRootDir is the deployment root directory of the installation
	{
		mWefiRootDir = wefiRootDir;
		// The lists stay null until Construct runs, so the object cannot be used if only the
		// constructor has run.
		mSuppliers = null;
	}
	
	// 2nd phase of construction. may throw exception, unlike Constructor
	private void Construct ( WfConfigInitItf externalInitializer ) throws WfException
	{
		mSuppliers = new ArrayList<WfConfigSupplier>();
		mObserverItems = new ArrayList<WfConfigObserverItem>();
		
		// The initializer may call AddSupplier on this object, which is why both lists are
		// allocated before this call.
		if ( externalInitializer != null )
			externalInitializer.WfConfigInit_InitBranches( this );
		
		// Runs after the initializer's branches are in place and passes this object twice along
		// with the root directory.
		LoadAndVerifyMandatoryBranches();
	}
	
	private static boolean EitherBranchContainsTheOther ( String branch1, String branch2 )
	{
		return branch1.indexOf(branch2) == 0 || branch2.indexOf(branch1) == 0;
	}
	
	private WfConfigKeyItf RecursivelyCreate(WfConfigKeyItf rootKey, String relativePath)
	{
		// Example: relativePath "b/c" creates "b" under rootKey and then "c" under the new "b".
		// The loop stops when indexOf finds no further slash, because beginIndex then becomes 0.
		int beginIndex = 0;
		WfConfigKeyItf key = rootKey;
		
		try
		{
			while ( true )
			{
				int slashIndex = relativePath.indexOf('/', beginIndex);
				
				String relative = relativePath.substring(beginIndex, slashIndex >= 0 ? slashIndex : relativePath.length());
				// Each parent is opened only around its CreateSub call.
				key.Open();
				WfConfigKeyItf subKey = key.CreateSub(relative);
				key.Close();
				
				key	= subKey;
				
				beginIndex = slashIndex + 1;
				if (beginIndex <= 0)
					break;
			}
		}
		catch (WfException e)
		{
			// Any failure makes the result null; keys already created on earlier segments are left
			// in place.
			key = null;
			if (WfLog.mLevel >= 1)
			{
				WfLog.Err(mModule, "Failed to recursively create: " + relativePath);
			}
		}
		finally
		{
			if (key != null)
				key.Close();
		}
		return key;
	}	
	
	private WfConfigSupplier GetSupplier ( String path )
	{
		int count = mSuppliers.size();
		for ( int i = 0 ; i < count ; i++ )
		{
			WfConfigSupplier sup = mSuppliers.get(i);
			
			String supplierBranch = sup.GetPath();
			
			// A branch matches only on a segment boundary: branch "/a" matches "/a" and "/a/b" but
			// not "/ab".
			if ( path.indexOf(supplierBranch) == 0 )
			{
				int supplierBranchLength = supplierBranch.length();
				
				if ( path.length() == supplierBranchLength )
					return sup;
				
				if ( path.charAt(supplierBranchLength) == '/' )
					return sup;
			}
		}
		
		return null;
	}
	
	private String VerifyBranchValidityAndNormalize(String checker, String branch)
	{
		// A null branch throws NullPointerException here. Example: "/a/b/" becomes "/a/b". Only
		// one trailing slash is removed, which is enough because "//" is rejected. The path "/"
		// becomes the empty string.
		if ( branch.length() == 0)
		{
			throw new IllegalArgumentException(checker + ": Illegal branch length: " + 0);
		}
		if ( branch.charAt(0) != '/' )
		{
			throw new IllegalArgumentException(checker + ": Illegal branch\":" + branch + "\". Branch must start with a slash (/).");
		}
		if ( branch.indexOf("//") >= 0 )
		{
			throw new IllegalArgumentException(checker + ": Illegal branch\":" + branch + "\". Branch must not contain two consecutive slashes (//).");
		}

		StringBuilder sb = new StringBuilder(branch);
		if ( branch.charAt(branch.length() - 1) == '/' )
			sb.setLength(sb.length() - 1);
		return sb.toString();
	}
	
	private void LoadAndVerifyMandatoryBranches() throws WfException
	{
		WfCpInitConfig.LoadBranches ( this, this, mWefiRootDir );
	}
	@Override
	public void WfConfigNotify_OnChange(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue) 
	{
		int count = mObserverItems.size();
		for ( int i = 0; i < count; i++ ) // notify every observer whose path is a prefix of the changed path
		{
			WfConfigObserverItem observerItem = mObserverItems.get(i);
			String observerPath = observerItem.GetFullPath();
			// Any observer whose registered path starts the changed path is told; for example, an
			// observer on "/a" hears about changes to "/a" and to "/a/b".
			if ( fullPath.indexOf(observerPath) == 0 )
			{
				WfConfigObserverItf observer = observerItem.GetObserver();
				TellObserver(fullPath, observer, oldValue, newValue);
			}
		}
		
	}
	
	private void TellObserver(String fullPath, WfConfigObserverItf observer,
			WfConfigValueItf oldValue, WfConfigValueItf newValue)
	{
	
		// Old and new both present means changed, only old means removed and only new means
		// created; when both are null no observer method is called.
		if ( oldValue != null )
		{
			if ( newValue != null )
			{
				observer.WfConfig_OnValueChanged(fullPath, oldValue, newValue);
			}
			else
			{
				observer.WfConfig_OnValueRemoved(fullPath, oldValue);
			}
		}
		else
		{
			if ( newValue != null )
			{
				observer.WfConfig_OnValueCreated(fullPath, newValue);
			}
		}
	}


}
