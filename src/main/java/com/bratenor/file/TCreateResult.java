/*
 * Returned by FileMgrItf.MkDir and MkParentDir to tell a new directory from an existing one.
 */
package com.bratenor.file;

/**
 * Outcome of creating a directory
 */
public enum TCreateResult
{
	CREATED_NOW,
	ALREADY_EXISTED
}
