package com.bratenor.file;

import com.bratenor.lang.WfUnknownItf;

//! One entry of a directory listing (FileMgrItf.EnumFolderContents)
public interface DirEntryElementItf extends WfUnknownItf
{
	//! The bare entry name, without the directory
	String GetName();
}
