/*
 * Specialises the simple cache-files manager for provisioning files: the base class receives a
 * file limit and asks this subclass, through the overrides, which files to handle and how to build
 * each one. Each accepted file becomes a WfProvCacheFileReader that is fully parsed and closed
 * while it is being created. ReadFiles therefore runs the base reload and then calls the base
 * Close straight away.
 */
package com.bratenor.cache;

import com.bratenor.file.FileMgrItf;
import com.bratenor.xcpt.WfException;

public class WfProvCacheMgr extends WfSimpleCacheFilesMgr
{

	////////////////////////////////////////////////////////////// Statics
	private static final int MAX_FILES_DEFAULT = 1;		//used when a non-positive maximum is given
	
	////////////////////////////////////////////////////////////// Create
	public static WfProvCacheMgr Create(int maxFiles) throws WfException
	{
		// Zero or negative limits become 1, so at least one file is always allowed.
		if (maxFiles <= 0) maxFiles = MAX_FILES_DEFAULT;	
		WfProvCacheMgr self = new WfProvCacheMgr(maxFiles);
		self.Construct();
		return self;
	}


	////////////////////////////////////////////////////////////// CaresAboutFile
	@Override
	public boolean CaresAboutFile(String fullName)
	{
		// Only files whose name maps to the provisioning type are accepted.
		TPidFileType pfType = WeFiComCacheUtils.GetPidType(fullName);
		boolean care = (pfType == TPidFileType.PFT_PROVISIONING);
		return care;
	}	// CaresAboutFile
	
	

	////////////////////////////////////////////////////////////// CreateAndOpenFile
	@Override
	public WfCacheFileItf CreateAndOpenFile(FileMgrItf fileMgr, int idx, String fullFileName) throws WfException
	{
		// idx is not used; the returned reader has already loaded and closed its file.
		WfProvCacheFileReader files = WfProvCacheFileReader.CreateLoadAndClose(fileMgr, fullFileName);
		WfCacheFileItf x = files;
		return x;
	}	//CreateAndOpenFile


	////////////////////////////////////////////////////////////// PostLoadValidity
	@Override
	public boolean PostLoadValidity(WfCacheFileItf x, int proc)
	{
		// Every loaded reader is accepted here, including one whose HasError flag was set for a
		// missing timestamp.
		return true;
	}	// PostLoadValidity
	
	
	////////////////////////////////////////////////////////////// PrefixForDebug
	@Override
	public String PrefixForDebug()
	{
		String prefix = WeFiComCacheUtils.GetPrefix(TPidFileType.PFT_PROVISIONING);
		return prefix;
	}	// PrefixForDebug

	
	////////////////////////////////////////////////////////////// ReadFiles
	public void ReadFiles(FileMgrItf fileMgr, String dir) throws WfException
	{
		super.ReloadAndOpen(fileMgr, dir);
		super.Close();
	}	//ReadFiles

	
	
	////////////////////////////////////////////////////////////// WfProvCacheMgr - Constructor
	private WfProvCacheMgr(int maxFiles)
	{
		super(maxFiles);
	}


	////////////////////////////////////////////////////////////// Construct
	@Override
	protected void Construct() throws WfException
	{
		super.Construct();
	}

}	// WfProvCacheMgr
