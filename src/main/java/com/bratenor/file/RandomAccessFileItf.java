/*
 * Positions and sizes here are int byte counts from the file's start, so bytes past
 * Integer.MAX_VALUE cannot be addressed. Open takes a TOpenMode, while Replace always gives an
 * empty file open for writing.
 */
package com.bratenor.file;

import com.bratenor.lang.WfUnknownItf;

import java.io.IOException;

//! Platform file opened for reading and writing at any position. Used through WfRandomAccessFile.
public interface RandomAccessFileItf extends WfUnknownItf
{
	void Open(String filename, TOpenMode openMode) throws IOException;
	//! Creates a new empty file or empties an existing one, and opens it for writing
	void Replace(String filename) throws IOException;
	void Close() throws IOException;
	//! @return the number of bytes read, -1 at end of file
	int Read(byte[] buf, int offset, int maxBytes) throws IOException;
	void Write(byte[] buf, int offset, int numBytes) throws IOException;
	int GetFilePointer() throws IOException;
	int GetSize() throws IOException;
	void Seek(int offsetFromStart) throws IOException;
	void SetSize(int numBytes) throws IOException;
}
