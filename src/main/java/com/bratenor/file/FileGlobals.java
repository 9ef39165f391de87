package com.bratenor.file;

import com.bratenor.xcpt.WfException;

/**
 * File globals main entry point for file SW module
 * 
 * This class consists of a single pointer to a <code>FileFactoryItf</code> object
 * Before any file object is created the <code>FileGlobal.SetFactory()</code> must be called 
 * these following class will use this factory 
 * <code>WfBufferedReadFile</code> 
 * <code>WfBufferedWriteFile</code>
 * <code>WfBinFileReader</code>
 * <code>WfBinFileWriter</code>
 * 
 * 
 */
public class FileGlobals
{
	/**
	 * @ref Class description
	 * @param factory
	 */
	static public void SetFactory(FileFactoryItf factory)
	{
		// This must run before any buffered file reader or writer is created. Setting null makes
		// GetFactory throw.
		mFactory = factory;
	}

	/**
	 * @ref Class description
	 * @return the factory set as the active factory
	 * @throws WfException
	 */
	static public FileFactoryItf GetFactory()  throws WfException
	{
		// Unset here means SetFactory was never called, or it was called with null.
		if(mFactory == null)
		{
			throw new WfException("File factory is null");
		}
		return mFactory;
	}
	protected static FileFactoryItf 	mFactory = null;

}
