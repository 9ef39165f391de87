package com.bratenor.file;

import com.bratenor.lang.WfUnknownItf;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

//! Provides buffering of the content of the file.
/*!
 * Objects of this class are generally not created directly. Instead, this class
 * is handled by wrapper classes such as WfBufferedReadFile.
*/
class WfReadFileBuffer implements WfUnknownItf
{
    /*!
     * Creates a new read buffer using the supplied FileMgr.
     *
     * @param fileMgr     (input) An implementation of FileMgr to use
     * @return            A new instance of WfReadFileBuffer
    */
    public static WfReadFileBuffer Create (FileMgrItf fileMgr)
    {
        final WfReadFileBuffer self = new WfReadFileBuffer ();
        self.Construct (fileMgr);
        return self;
    }

    //! Opens the file.
    public void Open (String filename) throws IOException
    {
        mFile.Open (filename);
        mCurr = 0;
        mBytesInBuffer = 0;
        mEof = false;
        // The buffer is allocated only once and is reused if the same object is opened again.
        if (null == mBuf)
        {
            mBuf = AllocateBuffer ();
        }
    }

    //! Closes the file.
    public void Close () throws IOException
    {
        mFile.Close ();
    }

    //! Reads BYTES from the buffer.
    /*!
     * Reads up to maxBytes, starting at mCurr pointer.
     * Moves mCurr pointer.
     *
     * @return            The number of bytes actually read or -1 if EOF
    */
    public int Read(byte[] buf, int offset, int maxBytes) throws IOException, IndexOutOfBoundsException
    {
        // ReadAtLeast may report more bytes than requested because it fills the whole buffer. For
        // example, with maxBytes 10 and 1024 bytes buffered, only 10 are copied and mCurr advances
        // by 10.
        int actuallyRead = ReadAtLeast (maxBytes);
        if (actuallyRead > 0)
        {
            if (actuallyRead > maxBytes)
            {
                actuallyRead = maxBytes;
            }
            for (int i = 0; i < actuallyRead; ++i)
            {
                buf [offset + i] = mBuf [mCurr++];
            }
            return actuallyRead;
        }
        else
        {
            // -1 is returned only when no unread byte remains. A request larger than what is left
            // is served with the bytes that remain.
            return -1;
        }
    }

    public boolean ReadBoolean() throws EOFException, IOException
    {
        final int pos = ExtractBytes (1);
        return WfFileFormat.DeserializeBoolean (mBuf, pos);
    }

    public byte ReadInt8() throws EOFException, IOException
    {
        final int pos = ExtractBytes (1);
        return WfFileFormat.DeserializeInt8 (mBuf, pos);
    }

    public short ReadInt16() throws EOFException, IOException
    {
        final int pos = ExtractBytes (2);
        return WfFileFormat.DeserializeInt16 (mBuf, pos);
    }

    public int ReadInt32() throws EOFException, IOException
    {
        final int pos = ExtractBytes (4);
        return WfFileFormat.DeserializeInt32 (mBuf, pos);
    }

    public long ReadInt64() throws EOFException, IOException
    {
        final int pos = ExtractBytes (8);
        return WfFileFormat.DeserializeInt64 (mBuf, pos);
    }

    public String ReadUTF8() throws EOFException, IOException
    {
        // The length prefix is a signed 16-bit value, and -1 is the null marker written by
        // WfWriteFileBuffer.AddUTF8.
        final short len = ReadInt16 ();
        final String s;
        // A length of -1 marks a null string
        if (len == -1)
        {
            s = null;
        }
        else
        {
            if (len < 0)
                throw new IOException ("File corrupted: Negative string length");
            // ExtractBytes never supplies more than mBufSize bytes, so the buffer grows to hold a
            // longer string.
            if (len > mBufSize)
            {
                mBuf = Arrays.copyOf (mBuf, len);
                mBufSize = len;
            }
            final int pos = ExtractBytes (len);
            s = WfFileFormat.DeserializeUTF8 (mBuf, pos, len);
        }
        return s;
    }

    //! Used by WfTextFileReader
    public boolean MakeInt8AvailableIfPossible() throws IOException
    {
        final int actuallyRead = ReadAtLeast (1);
        return (actuallyRead >= 1);
    }

    protected WfReadFileBuffer()
    {
        // Leave to Construct
    }

    protected void Construct (FileMgrItf fileMgr)
    {
        mFile = fileMgr.AllocateReadFile ();
    }

    /**
     * Returns the number of unread bytes. This can exceed numRequired, and is smaller only when
     * the file has ended.
     */
    protected int ReadAtLeast (int numRequired) throws IOException
    {
        int numUnread = mBytesInBuffer - mCurr;
        if (numUnread < numRequired)
        {
            // Move what's not read yet to the beginning of the buffer
            int i = 0;
            // Unread bytes are shifted to the front so the refill appends after them and the
            // requested bytes stay contiguous in mBuf.
            for (; i < numUnread; ++i)
            {
                mBuf [i] = mBuf [mCurr + i];
            }
            mCurr = 0;
            mBytesInBuffer = numUnread;

            // Read again
            for (;;)
            {
                // Keeps reading until a Read returns no bytes, so one refill fills the buffer as
                // far as the file allows.
                final int count = mFile.Read (mBuf, mBytesInBuffer, mBufSize - mBytesInBuffer);
                if (count > 0)
                {
                    mBytesInBuffer += count;
                }
                else
                {
                    // mEof is set only when the file has ended and nothing at all is left
                    // buffered. WfTextFileReader relies on it to tell end of file apart from an
                    // empty line.
                    if (mBytesInBuffer == 0)
                    {
                        mEof = true;
                    }
                    break;
                }
            }
            numUnread = mBytesInBuffer;
        }
        return numUnread;
    }

    protected byte[] AllocateBuffer ()
    {
        mBufSize = DEFAULT_BUF_SIZE;
        final byte[] buf = new byte[mBufSize];        
        return buf;
    }

    /**
     * Returns the index in mBuf where the value starts. The index stays valid only until the next
     * refill moves the data.
     */
    private int ExtractBytes (int numBytes) throws IOException
    {
        final int actualAvailable = ReadAtLeast (numBytes);
        if (actualAvailable < numBytes)
        {
            throw new EOFException ();
        }
        final int ret = mCurr;
        mCurr += numBytes;
        return ret;
    }

    // Data
    protected ReadFileItf mFile = null;
    /**
     * These fields are public because WfTextFileReader reads mBuf and advances mCurr directly.
     */
    public int mCurr = 0;
    public int mBytesInBuffer = 0;
    public boolean mEof = false;
    public int mBufSize = 0;
    public byte [] mBuf = null;

    private static final int DEFAULT_BUF_SIZE = 1024;
}
