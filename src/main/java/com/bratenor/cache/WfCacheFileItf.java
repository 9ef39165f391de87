/*
 * Contract a cache file offers: Open through a file manager and Close, its identity as id,
 * relative name and full path, a local modification time, a server timestamp, and an error flag
 * that callers set and read back.
 */
package com.bratenor.cache;

import com.bratenor.file.FileMgrItf;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * One community cache file (Bloom filter, provisioning, public or quality file) as its
 * WfCacheFilesMgr keeps it.
 */
public interface WfCacheFileItf extends WfUnknownItf
{
   void Open(FileMgrItf fileMgr) throws WfException;

   void Close();

   String GetFullPath();

   // orders files of one manager: newer files come first
   long GetModificationTimeOnLocalFileSystem();

   int GetFileId();

   String GetRelativeName();

   boolean HasError();

   void SetError(boolean isError);

   long GetServerTimeStamp();
}
