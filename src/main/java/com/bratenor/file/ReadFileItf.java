/*
 * Read-only subset of file access: open by name, read into the caller's buffer until Read gives
 * -1, ask the size, then close.
 */
package com.bratenor.file;

import com.bratenor.lang.WfUnknownItf;

import java.io.IOException;

//! Platform file opened for sequential reading. Used through WfReadFileBuffer.
public interface ReadFileItf extends WfUnknownItf
{
	//! Throws FileNotFoundException when the file does not exist
	void Open(String filename) throws IOException;
	void Close() throws IOException;
	//! @return the number of bytes read, -1 at end of file
	int Read(byte[] buf, int offset, int maxBytes) throws IOException;
	int GetSize() throws IOException;
}
