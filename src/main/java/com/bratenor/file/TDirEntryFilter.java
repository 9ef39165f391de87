/*
 * Chosen per FileMgrItf.EnumFolderContents call; ALLITEMS returns files and directories alike.
 */
package com.bratenor.file;

/**
 * Which entries a directory listing returns
 */
public enum TDirEntryFilter
{
	FILES_ONLY,
	DIRECTORIES_ONLY,
	ALLITEMS
}
