package com.bratenor.file;

import com.bratenor.lang.WfUnknownItf;

import java.io.EOFException;
import java.io.IOException;

//! A wrapper class for different implementations of Random Access File.

public class WfRandomAccessFile implements WfUnknownItf
{
    /*!
     * Creates a new Random Access File using the supplied FileMgr.
     *
     * @param fileMgr     (input) An implementation of FileMgr to use
     * @return            A new instance of WfRandomAccessFile
    */
    public static WfRandomAccessFile Create (FileMgrItf fileMgr)
    {
        // The FileMgr supplies the platform-specific file object. This class only forwards to it
        // and adds typed reads and writes on top.
        final RandomAccessFileItf file = fileMgr.AllocateRandomAccessFile ();
        final WfRandomAccessFile   self = new WfRandomAccessFile(file);
        return self;
    }

    //! Opens an existing file using the given open mode.
    public void Open (String filename, TOpenMode openMode) throws IOException
    {
        mFile.Open (filename, openMode);
    }

    //! Creates a new empty file (for read-write) or opens an existing file and removes all its content.
    public void Replace (String filename) throws IOException
    {
        mFile.Replace (filename);
    }

    //! Closes the file.
    /*!
     * Note that a call to this method should always appear last in a series of calls to file methods.
    */
    public void Close () throws IOException
    {
        mFile.Close ();
    }

    //! Reads BYTES from the file.
    /*!
     * Reads up to maxBytes, starting at the file pointer.
     *
     * @return            The number of bytes actually read
    */
    public int Read (byte buf[], int offset, int maxBytes) throws IOException, IndexOutOfBoundsException
    {
        return mFile.Read (buf, offset, maxBytes);
    }

    /**
     * Any non-zero byte reads as true.
     */
    public boolean ReadBoolean () throws IOException, EOFException
    {
        // Each typed read issues a single Read call and treats a short count as end of file. It
        // then throws EOFException, and the bytes already read stay consumed.
        final int count = mFile.Read (mBuf, 0, 1);
        if (count < 1)
            throw new EOFException ();
        return mBuf[0] != 0;
    }

    public byte  ReadInt8 () throws IOException, EOFException
    {
        final int count = mFile.Read (mBuf, 0, 1);
        if (count < 1)
            throw new EOFException ();
        return mBuf[0];
    }

    public short ReadInt16 () throws IOException, EOFException
    {
        final int count = mFile.Read (mBuf, 0, 2);
        if (count < 2)
            throw new EOFException ();
        return WfFileFormat.DeserializeInt16 (mBuf, 0);
    }

    public int   ReadInt32 () throws IOException, EOFException
    {
        final int count = mFile.Read (mBuf, 0, 4);
        if (count < 4)
            throw new EOFException ();
        return WfFileFormat.DeserializeInt32 (mBuf, 0);
    }

    public long  ReadInt64 () throws IOException, EOFException
    {
        final int count = mFile.Read (mBuf, 0, 8);
        if (count < 8)
            throw new EOFException ();
        return WfFileFormat.DeserializeInt64 (mBuf, 0);
    }

    /**
     * Reads a 2-byte length followed by that many UTF-8 bytes, the layout WriteUTF8 produces.
     */
    public String ReadUTF8 () throws IOException, EOFException
    {
        String target = null;
        int count = mFile.Read (mBuf, 0, 2);
        if (count < 2)
        {
            throw new EOFException ();
        }
        final int len = WfFileFormat.DeserializeInt16 (mBuf, 0);
        // The string bytes are read into mBuf, which holds mBufSize (1024) bytes, or into a buffer
        // allocated for this call when longer. A negative length is reported as a corrupted file.
        if (len < 0)
        {
            throw new IOException ("Corrupted file: Negative string length");
        }
        final byte [] buf = (len > mBufSize) ? new byte[len] : mBuf;
        count = mFile.Read (buf, 0, len);
        if (count < len)
        {
            throw new IOException ("Corrupted file: Not enough bytes for string");
        }
        target = WfFileFormat.DeserializeUTF8 (buf, 0, len);
        return target;
    }

    public void Write (byte buf[], int offset, int numBytes) throws IOException
    {
        mFile.Write (buf, offset, numBytes);
    }

    public void WriteBoolean (boolean v) throws IOException
    {
        WfFileFormat.SerializeBoolean (v, mBuf, 0);
        mFile.Write (mBuf, 0, 1);
    }

    public void WriteInt8 (byte v) throws IOException
    {
        WfFileFormat.SerializeInt8 (v, mBuf, 0);
        mFile.Write (mBuf, 0, 1);
    }

    public void WriteInt16 (short v) throws IOException
    {
        WfFileFormat.SerializeInt16 (v, mBuf, 0);
        mFile.Write (mBuf, 0, 2);
    }

    public void WriteInt32 (int v) throws IOException
    {
        WfFileFormat.SerializeInt32 (v, mBuf, 0);
        mFile.Write (mBuf, 0, 4);
    }

    public void WriteInt64 (long v) throws IOException
    {
        WfFileFormat.SerializeInt64 (v, mBuf, 0);
        mFile.Write (mBuf, 0, 8);
    }

    /**
     * A null v throws NullPointerException from getBytes. No null marker is written here.
     */
    public void WriteUTF8 (String v) throws IOException
    {
        final byte [] bytes = v.getBytes ("UTF8");
        final int len = bytes.length;
        // The length is stored as a signed 16-bit value, so 32767 is the largest length that reads
        // back positive.
        if (len > 32767)
        {
            throw new IOException ("Cannot save to file: String too long");
        }
        // This goes straight to the file in two writes, the length first and then the bytes.
        WriteInt16 ((short)len);
        Write (bytes, 0, len);
    }

    public int GetFilePointer () throws IOException
    {
        return mFile.GetFilePointer ();
    }

    public void Seek (int offset_from_start) throws IOException
    {
        mFile.Seek (offset_from_start);
    }

    public int GetSize () throws IOException
    {
        return mFile.GetSize ();
    }

    public void SetSize (int numBytes) throws IOException
    {
        mFile.SetSize (numBytes);
    }

    private WfRandomAccessFile (RandomAccessFileItf file)
    {
        mFile = file;
        // mBuf is shared by all typed reads and writes, so each call overwrites what the previous
        // one left there.
        mBuf  = new byte[mBufSize];
    }

    private RandomAccessFileItf         mFile;
        //!< This class internally uses an instance of a specific platform-dependend implementation of
        //!< RandomAccessFile
    private final static int            mBufSize = 1024;
        //!< Size of the general purpose buffer
    private byte []                     mBuf;
        //!< A general purpose buffer
}
