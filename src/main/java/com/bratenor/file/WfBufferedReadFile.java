/*
 * Thin base that forwards Open and Close to the WfReadFileBuffer given by the subclass
 * constructor. Subclasses build their reading on the same protected mFileBuffer.
 */
package com.bratenor.file;

import com.bratenor.lang.WfUnknownItf;

import java.io.IOException;

//! Base of the buffered file readers (WfTextFileReader, WfBinFileReader)
/*!
 * All reading goes through mFileBuffer, which the subclass creates, plain or encrypted.
*/
public class WfBufferedReadFile implements WfUnknownItf
{
    //! Opens the file; a missing file throws FileNotFoundException
    public void Open (String filename) throws IOException
    {
        mFileBuffer.Open (filename);
    }

    public void Close () throws IOException
    {
        mFileBuffer.Close ();
    }

    protected WfBufferedReadFile (WfReadFileBuffer fileBuffer)
    {
        mFileBuffer = fileBuffer;
    }

    /**
     * Set only by the constructor, so a reader keeps the buffer it was built with for its whole
     * life.
     */
    protected WfReadFileBuffer mFileBuffer;
}
