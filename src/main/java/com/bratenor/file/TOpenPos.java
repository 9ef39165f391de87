/*
 * Taken by WriteFileItf.OpenEx and by WfBufferedWriteFile.OpenEx.
 */
package com.bratenor.file;

/**
 * Where writing starts in an opened file: START overwrites from the beginning, END appends
 */
public enum TOpenPos
{
	START,
	END
}
