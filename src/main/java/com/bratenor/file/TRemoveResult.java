/*
 * Returned by FileMgrItf.RmDir and RmParentDir to tell a removal apart from a missing directory.
 */
package com.bratenor.file;

/**
 * Outcome of removing a directory
 */
public enum TRemoveResult
{
	DID_NOT_EXIST,
	REMOVED
}
