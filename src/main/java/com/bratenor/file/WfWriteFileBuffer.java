package com.bratenor.file;

import com.bratenor.lang.WfUnknownItf;

import java.io.IOException;

//! Provides buffering of the content of the file.
/*!
 * Objects of this class are generally not created directly. Instead, this class
 * is handled by wrapper classes such as WfBufferedWriteFile.
*/
class WfWriteFileBuffer implements WfUnknownItf
{
    /*!
     * Creates a new write buffer using the supplied FileMgr.
     *
     * @param fileMgr     (input) An implementation of FileMgr to use
     * @return            A new instance of WfWriteFileBuffer
    */
    public static WfWriteFileBuffer Create (FileMgrItf fileMgr)
    {
        final WfWriteFileBuffer self = new WfWriteFileBuffer ();
        self.Construct (fileMgr);
        return self;
    }

    //! Primary method to open an existing file for writing from its start.
    public void Open (String filename) throws IOException
    {
        OpenEx (filename, TOpenPos.START);
    }

    //! More flexible method to open an existing file for writing.
    public void OpenEx (String filename, TOpenPos pos) throws IOException
    {
        mFile.OpenEx (filename, pos);
        if (null == mBuf)
        {
            AllocateBuffer (DEFAULT_BUF_SIZE);
        }
        // Bytes still buffered from an earlier file are dropped rather than written, so Flush or
        // Close before reopening.
        mBytesInBuffer = 0;
    }

    //! Create a new empty file (for writing) or open an existing file and remove all its content.
    public void Replace (String filename) throws IOException
    {
        mFile.Replace (filename);
        if (null == mBuf)
        {
            AllocateBuffer (DEFAULT_BUF_SIZE);
        }
        mBytesInBuffer = 0;
    }

    //! Closes the file.
    public void Close () throws IOException
    {
        // Flush must run before the file closes, otherwise the buffered tail is lost.
        Flush ();
        mFile.Close ();
    }

    protected WfWriteFileBuffer()
    {
        // Leave to Construct
    }

    protected void Construct (FileMgrItf fileMgr)
    {
        mFile = fileMgr.AllocateWriteFile ();
    }

    protected void AllocateBuffer (int size)
    {
        final byte[] buf = new byte[size];
        SetBuffer (buf, size);
    }

    /**
     * Copies in chunks, flushing whenever the buffer is full. For example, with a 1024-byte buffer
     * holding 1000 bytes, adding 100 copies 24, flushes, then copies the remaining 76. Open or
     * Replace must come first, since until then mBuf is null and mBufSize is 0.
     */
    public void Add (byte[] bytes, int offset, int len) throws IOException
    {
        while (len > 0)
        {
            if (mBytesInBuffer >= mBufSize)
            {
                Flush ();
            }
            int bytesToAdd = len;
            if (mBytesInBuffer + len > mBufSize)
            {
                bytesToAdd = mBufSize - mBytesInBuffer;
            }
            for (int i = 0; i < bytesToAdd; ++i)
            {
                mBuf [mBytesInBuffer + i] = bytes [offset + i];
            }
            len -= bytesToAdd;
            offset += bytesToAdd;
            mBytesInBuffer += bytesToAdd;
        }
    }

    public void AddBoolean (boolean v) throws IOException
    {
        // Flushes first when the value doesn't fit, so each value is serialized whole into mBuf.
        // This needs mBufSize of at least 8 for AddInt64.
        if (mBufSize - mBytesInBuffer < 1)
        {
            Flush ();
        }
        WfFileFormat.SerializeBoolean (v, mBuf, mBytesInBuffer);
        mBytesInBuffer += 1;
    }

    public void AddInt8 (byte v) throws IOException
    {
        if (mBufSize - mBytesInBuffer < 1)
        {
            Flush ();
        }
        WfFileFormat.SerializeInt8 (v, mBuf, mBytesInBuffer);
        mBytesInBuffer += 1;
    }

    public void AddInt16 (short v) throws IOException
    {
        if (mBufSize - mBytesInBuffer < 2)
        {
            Flush ();
        }
        WfFileFormat.SerializeInt16 (v, mBuf, mBytesInBuffer);
        mBytesInBuffer += 2;
    }

    public void AddInt32 (int v) throws IOException
    {
        if (mBufSize - mBytesInBuffer < 4)
        {
            Flush ();
        }
        WfFileFormat.SerializeInt32 (v, mBuf, mBytesInBuffer);
        mBytesInBuffer += 4;
    }

    public void AddInt64 (long v) throws IOException
    {
        if (mBufSize - mBytesInBuffer < 8)
        {
            Flush ();
        }
        WfFileFormat.SerializeInt64 (v, mBuf, mBytesInBuffer);
        mBytesInBuffer += 8;
    }

    public void AddUTF8 (String v) throws IOException
    {
        // Null is written as length -1, which WfReadFileBuffer.ReadUTF8 turns back into null.
        if (null == v)
        {
            // A length of -1 marks a null string
            AddInt16 ((short)-1);
        }
        else
        {
            final byte [] bytes = v.getBytes ("UTF8");
            final int len = bytes.length;
            // The length prefix is a signed 16-bit value. 32767 is the largest that stays
            // positive, and -1 is taken by null.
            if (len > 32767)
            {
                throw new IOException ("Cannot save to file: String too long");
            }
            AddInt16 ((short)len);
            // Going through Add lets a string larger than the free space split across flushes.
            Add (bytes, 0, len);
        }
    }

    //! Flushes the buffer and stores the data in the file
    public void Flush () throws IOException
    {
        // An empty buffer leaves the file untouched.
        if (mBytesInBuffer > 0)
        {
            mFile.Write (mBuf, 0, mBytesInBuffer);
            mBytesInBuffer = 0;
        }
    }

    protected byte[] AllocateBuffer ()
    {
        mBufSize = DEFAULT_BUF_SIZE;
        final byte[] buf = new byte[mBufSize];
        return buf;
    }

    protected void SetBuffer (byte[] buf, int bufSize)
    {
        mBuf = buf;
        mBufSize = bufSize;
    }

    // Data
    protected WriteFileItf mFile = null;
    public int mBytesInBuffer = 0;
    public int mBufSize = 0;
    public byte[] mBuf = null;

    private static final int DEFAULT_BUF_SIZE = 1024;
}
