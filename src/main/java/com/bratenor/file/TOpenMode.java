/*
 * Passed to RandomAccessFileItf.Open; ReadFile always passes READ and WriteFile always passes
 * WRITE.
 */
package com.bratenor.file;

/**
 * Mode a random access file is opened in
 */
public enum TOpenMode
{
	READ,
	WRITE
}
