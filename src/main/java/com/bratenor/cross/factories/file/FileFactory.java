/*
 * Each CreateFileMgr call builds a new FileMgr, and ReleaseFileMgr does nothing with the object it
 * receives.
 */
package com.bratenor.cross.factories.file;

import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileMgrItf;

/**
 * Hands out FileMgr objects. FileMgr keeps no state, so releasing one needs nothing.
 */
public class FileFactory implements FileFactoryItf
{
    @Override
    public FileMgrItf CreateFileMgr()
    {
        FileMgrItf ret = new FileMgr();
        return ret;
    }

    @Override
    public void ReleaseFileMgr(FileMgrItf fileMgr)
    {
    }
}
