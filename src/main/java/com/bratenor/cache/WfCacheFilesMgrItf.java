/*
 * Contract between the generic load sequence and a concrete files manager. StartLoading starts or
 * schedules the load, and the other methods are consulted while candidates are found, opened and
 * filtered.
 */
package com.bratenor.cache;

import com.bratenor.file.FileMgrItf;
import com.bratenor.xcpt.WfException;

public interface WfCacheFilesMgrItf
{
   TCacheLoadMode StartLoading() throws WfException;

   // gives our sub-class an opportunity to specify which file names are of-interest to its manager
   boolean CaresAboutFile(String aFileName);

   // gives our sub-class an opportunity to create the concrete file instance, and open it
   WfCacheFileItf CreateAndOpenFile(FileMgrItf aFileMgr, int aDirIndex, String aFullFileName) throws WfException;

   // checks if a file, appearing in the cache directory, should still be considered as a valid file
   boolean PostLoadValidity(WfCacheFileItf aFile, int aIndex);

   // returns the prefix to be used in debug prints
   String PrefixForDebug();
   
   /**
    * Upper bound on files kept after loading; older extra files are deleted.
    */
   int MaxFiles();
}
