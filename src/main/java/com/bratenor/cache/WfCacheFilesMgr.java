/*
 * Keeps an ordered list of open cache files loaded from one directory and reports them to the
 * server. ReloadAndOpen closes and drops the current files, then collects the directory entries
 * the subclass CaresAboutFile. The subclass's StartLoading decides when LoadSynchronously runs.
 * Loading opens each candidate through CreateAndOpenFile and sorts the files newest first by local
 * modification time. It then drops files the subclass rejects and those beyond MaxFiles, and
 * finally deletes every rejected or failed file from disk. Construct must run before any other
 * call, because it creates mFiles.
 */
package com.bratenor.cache;

import com.bratenor.file.DirEntryElementItf;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TDirEntryFilter;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;

import wefi.cl.ReqPartition;

abstract class WfCacheFilesMgr implements WfCacheFilesMgrItf
{
   /**
    * Closes all of our files, clears the list, and searches for the most updated valid files in the specified directory 
    */
   public TCacheLoadMode ReloadAndOpen(FileMgrItf aFileMgr, String aCacheDir) throws WfException
   {
      // The file manager stored here is used later for enumeration, opening and deletion, so
      // LoadSynchronously relies on a prior ReloadAndOpen.
      mFileMgr = aFileMgr;
      TCacheLoadMode mode = LoadFromDir(aCacheDir);
      return mode;
   }

   public void Close()
   {
      // Closes every file but leaves it in the list; ClearFileList pairs this with clearing.
      int size = mFiles.size();
      for (int i = 0; i < size ; i++)
      {
         WfCacheFileItf file = mFiles.get(i);
         file.Close();
      }
   }

   public void BuildServerRequest(ArrayList<ReqPartition> aReqPartitions)
   {
      int filesSize = mFiles.size();
      if (WfLog.mLevel >= 4)
         WfLog.Debug(mModule, new StringBuilder(PrefixForDebug()).append(": ").append(filesSize).append(" files"));
      if (filesSize == 0)
         return;
      for (int i = 0; i < filesSize; i++)
      {
         WfCacheFileItf file = mFiles.get(i);
         // get file name, file time and error indication
         String pidName = file.GetRelativeName();
         long timeStamp = file.GetServerTimeStamp();
         int errIndication = 0;
         // A file in error is reported with flag 1 and time stamp 0 instead of its own time.
         if (file.HasError())
         {
            errIndication = 1;
            timeStamp = 0;
         }
         ReqPartition reqPartition = CreateReqPartition(pidName, timeStamp, errIndication);
         aReqPartitions.add(reqPartition);   
         if (WfLog.mLevel >= 4)
            WfLog.Debug(mModule, new StringBuilder("    pid=").append(pidName).append(", err=").append(errIndication).append(", time=").append(timeStamp));            
      }
   }
   
   public int MaxFiles()
   {
      return mMaxFiles;
   }

   /**
    * Returns the manager's own list rather than a copy, so callers see every later change to it.
    */
   public ArrayList<WfCacheFileItf>   GetFiles()
   {
      return mFiles;
   }

   public void GetCacheItemsDebug(ArrayList<WfCacheFileItf> aOut)
   {
      int size = mFiles.size();
      for (int i = 0; i < size; i++)
      {
         WfCacheFileItf file = mFiles.get(i);
         aOut.add(file);
      }
   }

   protected int NumCandidates()
   {
      // Zero both before the first reload and after LoadSynchronously, which drops the candidate
      // list.
      int ret = (mCandidateNames == null) ? 0 : mCandidateNames.size();
      return ret;
   }

   protected WfCacheFilesMgr(int aMaxFiles)
   {
      mMaxFiles = aMaxFiles;
   }
      
   protected void Construct() throws WfException
   {
      mFiles = new ArrayList<WfCacheFileItf>();
   }

   protected void LoadSynchronously()
   {
      // Deletion waits until every candidate has been opened and filtered, so by then the removal
      // list holds all failed, invalid and excess files.
      LoadFiles();
      DeleteUnwantedFiles();
      mCandidateNames = null;
   }
   
   private ReqPartition  CreateReqPartition(String aPidName,  long aTimeStamp, int aErrIndication)
   {
      ReqPartition ret = new ReqPartition();
      ret.setPidName(aPidName);
      ret.setTimeStamp(aTimeStamp);
      ret.setErrIndication(aErrIndication);
      return ret;
   }

   private TCacheLoadMode LoadFromDir(String aCacheDir) throws WfException
   {
      if (WfLog.mLevel >= 4)
         WfLog.Debug(mModule, new StringBuilder("Searching for ").append(PrefixForDebug()).append(" files in : ").append(aCacheDir));
            
      ClearFileList();
      // Cleared first, so an exception from enumeration leaves no stale candidates behind.
      mCandidateNames=null;
      try
      {
         mCandidateNames = GetCandidateList(aCacheDir);
      }
      catch (IOException e)
      {
         throw new WfException(e.toString());
      }
      // load may continue asynchronously
      TCacheLoadMode loadMode = StartLoading();
      return loadMode;
   }
   
   private void ClearFileList()
   {
      Close(); // close all our files before clearing them
      mFiles.clear();
   }
   
   // deletes all files that were marked for removal
   private void DeleteUnwantedFiles()
   {
      if (mRemovalList != null)
      {
         // Walks from the end, so files are deleted in reverse order of marking. The list is then
         // dropped so that a later load starts empty.
         for (int i = mRemovalList.size() - 1; i >= 0; i--)
         {
            WfStringAdapter entry = mRemovalList.get(i);
            String fullPath = entry.GetValue();
            if (WfLog.mLevel >= 4)
               WfLog.Debug(mModule, new StringBuilder("Deleting category file: ").append(fullPath));
            DeleteFileNoThrow(mFileMgr, fullPath);
         }
         mRemovalList = null;
      }
   }
   
   private void DeleteFileNoThrow(FileMgrItf aFileMgr, String aFullPath)
   {
      try
      {
         aFileMgr.DeleteFile(aFullPath);
      }
      catch (IOException x)
      {
         // Deletion failures are only logged, so one undeletable file does not stop the rest.
         if (WfLog.mLevel >= 2)
            WfLog.Warn(mModule, new StringBuilder("Failed to delete \"").append(aFullPath).append("\": ").append(x.toString()));
      }
   }
   
   private void LoadFiles()
   {
      // read all candidates to memory, while marking invalid/excessive ones for later deletion
      LoadAllCandidates();
      MarkInvalidFilesForDeletion();
      // remove excessive files
      MarkExcessFilesForDeletion();
   }
   
   // create local representations of the files, according to the list of candidate file names
   private void LoadAllCandidates()
   {
      int size = mCandidateNames.size();
      for (int i = 0; i < size; i++)
      {
         WfStringAdapter entry = mCandidateNames.get(i);
         String fullPath = entry.GetValue();
         WfCacheFileItf file;
         try
         {
            // The candidate index i is passed as the directory index, so its values range from 0
            // to NumCandidates() - 1.
            file = CreateAndOpenFile(mFileMgr, i, fullPath);
            if (WfLog.mLevel >= 3)
               WfLog.Info(mModule, new StringBuilder("Loaded \"").append(file.GetRelativeName()).append("\""));
         }
         catch (WfException x)
         {
            if (WfLog.mLevel >= 2)
               WfLog.Warn(mModule, new StringBuilder("Failed to load \"").append(fullPath).append("\": ").append(x.toString()));
            file = null;
         }
         // A file that failed to open, or that came back null, is not kept, and its path is queued
         // for deletion.
         if (file == null)
            MarkFilenameForDeletion(fullPath);
         else
            AddToCacheFiles(file); 
      }
   }

   private void MarkInvalidFilesForDeletion()
   {
      // The index advances only when a file is kept, because a removal shifts the next file into
      // position i. The index given to PostLoadValidity is therefore the file's place in the list
      // after earlier removals.
      for (int i = 0; i < mFiles.size(); )
      {
         WfCacheFileItf file = mFiles.get(i);
         boolean valid = PostLoadValidity (file, i);
         if (!valid)
         {
            if (WfLog.mLevel >= 3)
               WfLog.Info(mModule, new StringBuilder("File ").append(file.GetRelativeName()).append(" is not (or no longer) valid. Removing it."));
            MarkForDeletion(file, i);
         }
         else
            i++;
      }
   }
 
   /**
    * Walking down from the end keeps removals from shifting unvisited entries. Because the list is
    * newest first, size 4 with mMaxFiles 2 removes indices 3 and 2 and keeps the two newest. A
    * limit of zero removes every file.
    */
   private void MarkExcessFilesForDeletion()
   {
      // remove excessive files
      for (int i = mFiles.size() - 1; i >= mMaxFiles; i--)
      {
         WfCacheFileItf file = mFiles.get(i);
         if (WfLog.mLevel >= 3)
            WfLog.Info(mModule, new StringBuilder("File ").append(file.GetRelativeName()).append(" removed, because there are newer files"));
         MarkForDeletion(file, i);
      }
   }

   private void MarkForDeletion(WfCacheFileItf aFile, int aIndex)
   {
      String fullPath = aFile.GetFullPath();
      // The file is closed before its path is queued. Removal by index relies on aIndex still
      // matching the file's list position.
      aFile.Close();
      mFiles.remove(aIndex);
      MarkFilenameForDeletion(fullPath);
   }
   
   private void MarkFilenameForDeletion(String aPath)
   {
      WfStringAdapter adapter = WfStringAdapter.Create(aPath); 
      if (mRemovalList == null)
         mRemovalList = NewStringList();
      mRemovalList.add(adapter);
   }

   private ArrayList<WfStringAdapter> GetCandidateList(String aCacheDir) throws IOException
   {
      ArrayList<WfStringAdapter> cands = NewStringList();
      // Only plain files are considered; subdirectories are never candidates.
      ArrayList<DirEntryElementItf> elms = mFileMgr.EnumFolderContents(aCacheDir, TDirEntryFilter.FILES_ONLY);
      int size = elms.size();
      for (int i = 0; i < size; i++)
      {
         DirEntryElementItf element = elms.get(i);
         String name = element.GetName();
         if (CaresAboutFile(name))
         {
            InsertCandidate(cands, aCacheDir, name);
         }
      }
      return cands;
   }

   private void  InsertCandidate(ArrayList<WfStringAdapter> aCands, String aCacheDir, String aName)
   {
      if (WfLog.mLevel >= 3)
         WfLog.Info(mModule, new StringBuilder("Adding ").append(PrefixForDebug()).append(" file candidate: ").append(aName));
      StringBuilder sb = new StringBuilder();
      // The directory and name are joined without a separator, so aCacheDir must already end with
      // one: "/c/" and "V_1" give "/c/V_1".
      sb.append(aCacheDir).append(aName);
      String fullPath = sb.toString();
      WfStringAdapter adapter = WfStringAdapter.Create(fullPath);
      aCands.add(adapter);
   }
    
   private static ArrayList<WfStringAdapter> NewStringList()
   {
      ArrayList<WfStringAdapter> ret = new ArrayList<WfStringAdapter>();
      return ret;
   }
   
   private void AddToCacheFiles(WfCacheFileItf aFile)
   {
      int index = FindInsertionIndex(aFile);
      mFiles.add(index, aFile);
   }

   // keeps the file list ordered from newest to oldest:
   // returns 0 if aFile is the newest, and the list size if aFile is the oldest
   private int FindInsertionIndex(WfCacheFileItf aFile)
   {
      long aFileModTime = aFile.GetModificationTimeOnLocalFileSystem();
      int size = mFiles.size();
      for (int i = 0; i < size; i++)
      {
         WfCacheFileItf curr = mFiles.get(i);
         long currModTime = curr.GetModificationTimeOnLocalFileSystem();
         // The strict comparison puts a new file after existing files with the same time. With
         // times 30, 20, 10, a new file at 20 stops at i = 2 and lands before 10. If no older file
         // is found, size is unchanged and the file is appended.
         if (aFileModTime > currModTime)
         {
            size = i;
            break;
         }
      }
      return size;
   }
   
   /**
    * Open files, ordered newest first by local modification time; created by Construct.
    */
   private ArrayList<WfCacheFileItf>    mFiles;
   private ArrayList<WfStringAdapter>   mRemovalList; // list of full pathnames of files to delete
   private ArrayList<WfStringAdapter>   mCandidateNames; // full pathnames of possible files, found in the file system
   /**
    * Set by ReloadAndOpen; null until then.
    */
   private FileMgrItf                    mFileMgr;
    
   private int                               mMaxFiles; // the maximum number of files we may have

   private static final String mModule = "CommCache";
}
