/*
 * Creates FileMgrItf instances and receives them back through ReleaseFileMgr.
 */
package com.bratenor.file;

public interface FileFactoryItf
{
	FileMgrItf	CreateFileMgr();
	void ReleaseFileMgr(FileMgrItf fileMgr);
}
