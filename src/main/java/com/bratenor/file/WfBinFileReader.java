/*
 * Reads typed binary values from a file by passing each call to the WfReadFileBuffer that Create
 * builds from a file manager and hands to the parent. Because the constructor is private, Create
 * is the only way to get an instance, and every read method returns whatever that buffer returns.
 */
package com.bratenor.file;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads binary data from a file
 * 
 * All methods throw <code>java.IOException</code> when a
 * a call that must read directly (<code>Read</code>)
 * can't use the fileBuffer and fails
 * 
 * 
 */
public class WfBinFileReader extends WfBufferedReadFile
{
	public static WfBinFileReader Create(FileMgrItf fileMgr)
	{
		WfReadFileBuffer 	fileBuffer = WfReadFileBuffer.Create(fileMgr);
		WfBinFileReader 		self = new WfBinFileReader(fileBuffer);
		return self;
	}
	
	/**
	 * Raw bytes come from the same buffer as the typed reads, and the result is the buffer's own
	 * count.
	 */
	public int Read(byte[] buf, int offset, int maxBytes) throws IOException, IndexOutOfBoundsException
	{
		return mFileBuffer.Read(buf, offset, maxBytes);
	}

	public boolean ReadBoolean() throws EOFException, IOException
	{
		return mFileBuffer.ReadBoolean();
	}

	public byte ReadInt8() throws EOFException, IOException
	{
		return mFileBuffer.ReadInt8();
	}

	public short ReadInt16() throws EOFException, IOException
	{
		return mFileBuffer.ReadInt16();
	}

	public int ReadInt32() throws EOFException, IOException
	{
		return mFileBuffer.ReadInt32();
	}

	public long ReadInt64() throws EOFException, IOException
	{
		return mFileBuffer.ReadInt64();
	}

	public String ReadUTF8() throws EOFException, IOException
	{
		return mFileBuffer.ReadUTF8();
	}

	private WfBinFileReader(WfReadFileBuffer fileBuffer)
	{
		super(fileBuffer);
	}
}
