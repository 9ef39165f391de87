package com.bratenor.file;

import com.bratenor.xcpt.WfException;

import java.io.IOException;

//! A helper class to write text into a file
public class WfTextFileWriter extends WfBufferedWriteFile
{
    /*!
     * Creates a new text writer using the supplied FileMgr.
     *
     * @param fileMgr     (input) An implementation of FileMgr to use
     * @return            A new instance of WfTextFileWriter
    */
    public static WfTextFileWriter Create (FileMgrItf fileMgr)
    {
        final WfWriteFileBuffer fileBuffer = WfWriteFileBuffer.Create (fileMgr);
        return DoCreate (fileBuffer);
    }

    /*!
     * Creates a new text writer of an encrypted file using the supplied FileMgr.
     *
     * @param fileMgr     (input) An implementation of FileMgr to use
     * @return            A new instance of WfTextFileWriter
     * @throws            An exception if cannot create an encrypted file
     *
     * Note that even an encrypted file must use UTF8 encoding
    */
    public static WfTextFileWriter CreateEncrypted (FileMgrItf fileMgr) throws WfException
    {
        final WfEncryptedWriteFileBuffer fileBuffer = WfEncryptedWriteFileBuffer.Create (fileMgr,
            WeFiFileUtils.FileTransformation (), WeFiFileUtils.SecretKey (), 16);
        final WfWriteFileBuffer fileBufferBase = fileBuffer;
        return DoCreate (fileBufferBase);
    }

    //! Primary method to write one line into the file
    /*!
     * The string encoding of the file must be UTF8
     * @param line      A line of text
    */
    public void WriteLine (String line) throws IOException
    {
        // A null line throws NullPointerException from getBytes.
        final byte [] arr = line.getBytes ("UTF8");
        // Only '\n' is written as the line end. WfTextFileReader accepts it as well as "\r\n".
        final byte [] endln = new byte [] {10};

        // These bytes reach the file only when the buffer fills, or on Flush or Close.
        mFileBuffer.Add (arr, 0, arr.length);
        mFileBuffer.Add (endln, 0, endln.length);
    }

    private static WfTextFileWriter DoCreate (WfWriteFileBuffer fileBuffer)
    {
        final WfTextFileWriter self = new WfTextFileWriter (fileBuffer);
        return self;
    }

    private WfTextFileWriter (WfWriteFileBuffer fileBuffer)
    {
        super (fileBuffer);
    }
}
