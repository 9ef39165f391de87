package com.bratenor.file;

import com.bratenor.xcpt.WfException;

import java.io.IOException;

//! A helper class to read text from a file
public class WfTextFileReader extends WfBufferedReadFile
{
    /*!
     * Creates a new text reader using the supplied FileMgr.
     *
     * @param fileMgr     (input) An implementation of FileMgr to use
     * @return            A new instance of WfTextFileReader
    */
    public static WfTextFileReader Create (FileMgrItf fileMgr)
    {
        final WfReadFileBuffer fileBuffer = WfReadFileBuffer.Create (fileMgr);
        return DoCreate (fileBuffer);
    }

    /*!
     * Creates a new text reader of an encrypted file using the supplied FileMgr.
     *
     * @param fileMgr     (input) An implementation of FileMgr to use
     * @return            A new instance of WfTextFileReader
     * @throws            An exception if cannot create an encrypted file
     *
     * Note that even an encrypted file must use UTF8 encoding
    */
    public static WfTextFileReader CreateEncrypted (FileMgrItf fileMgr) throws WfException
    {
        final WfEncryptedReadFileBuffer fileBuffer = WfEncryptedReadFileBuffer.Create (fileMgr,
            WeFiFileUtils.FileTransformation (), WeFiFileUtils.SecretKey (), 16);
        final WfReadFileBuffer fileBufferBase = fileBuffer;
        return DoCreate (fileBufferBase);
    }

    //! Primary method to read one line from the file
    /*!
     * The string encoding of the file must be UTF8
     * @return       A line of text, or null at end of file
    */
    public String ReadLine () throws IOException
    {
        // Bytes collect in mUtf8Line. A line reaching 1024 bytes before its terminator raises
        // IOException.
        for (int len = 0; len < bufSize;)
        {
            final boolean hasByte = ReadByte ();
            // A line ends at '\n', at end of file, or at '\r' followed by end of file. After '\r'
            // the next byte is read, so "\r\n" ends the line as one terminator. Any other byte
            // after '\r' is kept and the '\r' is dropped.
            if ((!hasByte)  ||
                ((mLastByte == '\r') && (!ReadByte()))  ||
                (mLastByte == '\n'))
            {
                String s;
                // For example, "a\n\n" yields "a", then "", then null. Null comes only once mEof
                // is set.
                if (len == 0)
                {
                    // Return null, except when just started an empty line
                    s = null;
                    if (!mFileBuffer.mEof)
                        s = "";
                }
                else
                {
                    final byte[] subArray = new byte [len];
                    System.arraycopy (mUtf8Line, 0, subArray, 0, len);
                    s = new String (subArray, 0, len, "UTF-8");
                }
                return s;
            }
            mUtf8Line[len++] = mLastByte;
        }
        throw new IOException ("Line is too long");
    }

    private static WfTextFileReader DoCreate (WfReadFileBuffer fileBuffer)
    {
        final WfTextFileReader self = new WfTextFileReader (fileBuffer);
        return self;
    }

    private WfTextFileReader (WfReadFileBuffer fileBuffer)
    {
        super (fileBuffer);
    }

    /**
     * Takes one byte straight from the shared buffer into mLastByte, and returns false at end of
     * file.
     */
    private boolean ReadByte () throws IOException
    {
        final boolean b = mFileBuffer.MakeInt8AvailableIfPossible ();
        final boolean ret;
        if (!b)
        {
            ret = false;
        }
        else
        {
            mLastByte = mFileBuffer.mBuf[mFileBuffer.mCurr++];
            ret = true;
        }
        return ret;
    }

    private static final int bufSize = 1024;

    private byte mLastByte;
    private byte [] mUtf8Line = new byte [bufSize];
}
