/*
 * Write-only subset of file access. Open either with OpenEx and a start position or with Replace
 * for an empty file, then write byte ranges, then Close.
 */
package com.bratenor.file;

import com.bratenor.lang.WfUnknownItf;

import java.io.IOException;

//! Platform file opened for sequential writing. Used through WfWriteFileBuffer.
public interface WriteFileItf extends WfUnknownItf
{
	//! Opens the file, creating it if missing; END appends, START writes over it from its start
	void OpenEx(String filename, TOpenPos pos) throws IOException;
	//! Creates a new empty file or empties an existing one
	void Replace(String filename) throws IOException;
	void Close() throws IOException;
	void Write(byte[] buf, int offset, int numBytes) throws IOException;
}
