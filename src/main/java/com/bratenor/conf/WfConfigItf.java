/*
 * Contract for the configuration tree that WfConfig implements: suppliers own separate absolute
 * branches, and keys are found or created by absolute path. Observers registered on a path prefix
 * hear about value changes beneath it.
 */
package com.bratenor.conf;

import com.bratenor.conf.wrap.WfConfigWrapperItf;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

public interface WfConfigItf extends WfUnknownItf
{
	public void AddSupplier ( String branch, WfConfigKeyItf supplierKey ) throws WfException;

	public WfConfigKeyItf GetItemByAbsolutePath(String path) throws WfException;
	public WfConfigKeyItf CreateByAbsolutePath(String path) throws WfException;
	public boolean HasSupplier( String path );
	
	public WfConfigValueItf CreateValue(TConfigValueType type);
	public WfConfigNameValueItf CreateNameValue(String name, WfConfigValueItf value);
	
	public WfConfigWrapperItf GetWrapper();
	public void AddObserver(String fullPath, WfConfigObserverItf observer) throws WfException;
	public void RemoveObserver(String fullPath, WfConfigObserverItf observer);
	
		
}
