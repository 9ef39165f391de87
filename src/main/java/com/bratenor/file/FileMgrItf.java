/*
 * Contract for the platform file layer. The Allocate methods hand out separate objects for random,
 * sequential read and sequential write access, and the other methods work on paths directly.
 * Directory calls report through TCreateResult and TRemoveResult whether this call changed
 * anything, and listings come back as DirEntryElementItf names filtered by TDirEntryFilter.
 */
package com.bratenor.file;

import com.bratenor.lang.WfUnknownItf;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Platform file system access: files, directories and the file objects that read and write them.
 * Obtained from FileFactoryItf.CreateFileMgr.
 */
public interface FileMgrItf extends WfUnknownItf
{
	void Open() throws IOException;
	void Close();

	RandomAccessFileItf AllocateRandomAccessFile();
	ReadFileItf AllocateReadFile();
	WriteFileItf AllocateWriteFile();

	void CopyFile(String src, String dst) throws IOException;
	void DeleteFile(String fullName) throws IOException;
	boolean FileExists(String fileName) throws IOException;
	boolean FolderExists(String folderName) throws IOException;

	TCreateResult MkDir(String folderName) throws IOException;
	//! Creates the directory that holds fileName
	TCreateResult MkParentDir(String fileName) throws IOException;
	//! Removes the directory with all its content
	TRemoveResult RmDir(String folderName) throws IOException;
	//! Removes the directory that holds fileName, with all its content
	TRemoveResult RmParentDir(String fileName) throws IOException;

	//! Lists the bare names of the entries in folderName that match filter
	ArrayList<DirEntryElementItf> EnumFolderContents(String folderName, TDirEntryFilter filter) throws IOException;

	/**
	 * The result is a millisecond count, as the name states; any failure to read it surfaces as
	 * IOException.
	 */
	long GetLastModificationTimeInMillisSince1970UTC(String fullPath) throws IOException;
}
