/*
 * Thin base that forwards opening, replacing and closing to the WfWriteFileBuffer passed in by the
 * subclass. The actual writing is left to subclasses, which reach the buffer through the protected
 * mFileBuffer. The three open methods differ only in which buffer call they reach.
 */
package com.bratenor.file;

import com.bratenor.lang.WfUnknownItf;

import java.io.IOException;

//! Base of the buffered file writers (WfTextFileWriter, WfBinFileWriter)
/*!
 * All writing goes through mFileBuffer, which the subclass creates, plain or encrypted.
 * The data reaches the file at the latest on Close.
*/
public class WfBufferedWriteFile implements WfUnknownItf
{
    //! Opens the file for writing from its start
    public void Open (String filename) throws IOException
    {
        mFileBuffer.Open (filename);
    }

    //! Opens the file for writing; TOpenPos.END appends
    public void OpenEx (String filename, TOpenPos pos) throws IOException
    {
        mFileBuffer.OpenEx (filename, pos);
    }

    //! Creates a new empty file or empties an existing one
    public void Replace (String filename) throws IOException
    {
        mFileBuffer.Replace (filename);
    }

    public void Close () throws IOException
    {
        // Skipping Close can leave the last buffered bytes out of the file.
        mFileBuffer.Close ();
    }

    protected WfBufferedWriteFile (WfWriteFileBuffer fileBuffer)
    {
        mFileBuffer = fileBuffer;
    }

    /**
     * Set once by the constructor; subclasses write through it.
     */
    protected WfWriteFileBuffer mFileBuffer;
}
