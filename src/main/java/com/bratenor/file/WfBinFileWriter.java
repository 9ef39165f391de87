package com.bratenor.file;

import java.io.IOException;

/**
 * A file buffered binary 
 * A helper class for <code>WfBufferedWriteFile</code>
 * Writes binary data to a file
 * 
 * When a <code>WfBufferedWriteFile</code> is not instantiated
 * this class will <code>create()</code> a <code>WfWriteFileBuffer</code>
 * to buffer write transaction to the file
 * 
 * 
 */
public class WfBinFileWriter  extends WfBufferedWriteFile
{
	/**
	 * Create a binary writer with its own write buffer
	 * @param fileMgr File Manager instance
	 * @return the new writer
	 */
	public static WfBinFileWriter Create(FileMgrItf fileMgr)
	{
		// This builds a writer over its own plain, unencrypted WfWriteFileBuffer. The constructor
		// is private, so this is the only way in.
		WfWriteFileBuffer fileBuffer = WfWriteFileBuffer.Create(fileMgr);
		WfBinFileWriter self = new WfBinFileWriter(fileBuffer);
		return self;
	}
	
	/**
	 * Each write is only added to mFileBuffer. When the bytes reach the file depends on that
	 * buffer.
	 */
	public void Write(byte[] buf, int offset, int numBytes) throws IOException
	{
		mFileBuffer.Add(buf, offset, numBytes);
	}
	
	public void WriteBoolean(boolean v) throws IOException
	{
		mFileBuffer.AddBoolean(v);
	}

	public void WriteInt8(byte v) throws IOException
	{
		mFileBuffer.AddInt8(v);
	}

	public void WriteInt16(short v) throws IOException
	{
		mFileBuffer.AddInt16(v);
	}

	public void WriteInt32(int v) throws IOException
	{
		mFileBuffer.AddInt32(v);
	}

	public void WriteInt64(long v) throws IOException
	{
		mFileBuffer.AddInt64(v);
	}

	public void WriteUTF8(String v) throws IOException
	{
		mFileBuffer.AddUTF8(v);
	}

	private WfBinFileWriter(WfWriteFileBuffer fileBuffer)
	{
		super(fileBuffer);
	}


}
