/*
 * Adapts java.io.RandomAccessFile to RandomAccessFileItf, using int offsets and lengths. The
 * m_file field holds the open file: Open sets it and refuses while a file is already open, Close
 * releases and clears it so the object can be reopened, and the read, write, seek and size methods
 * need an open file. READ opens the file read-only, while WRITE opens it read-write and creates it
 * if needed. Replace deletes an existing file first, so writing starts from an empty file.
 */
package com.bratenor.cross.factories.file;

import com.bratenor.file.RandomAccessFileItf;
import com.bratenor.file.TOpenMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WeFiRandomAccessFile implements RandomAccessFileItf
{

    private static final String READ_MODE_STR = "r";
    private static final String READ_WRITE_MODE_STR = "rw";
    /**
     * Null while closed, and non-null only between a successful Open and the next Close.
     */
    private RandomAccessFile m_file = null;

    @Override
    public void Open(String filename, TOpenMode openMode) throws FileNotFoundException, IOException
    {
        if (m_file != null)
            throw new IOException("Cannot open File Object, because it is already open");

        String modeStr = null;

        switch (openMode)
        {
        case READ:
            modeStr = READ_MODE_STR;
            break;
        case WRITE:
            modeStr = READ_WRITE_MODE_STR;
            break;
        default:
            throw new IOException("Cannot open File Object, illegal open mode");
        }

        m_file = new RandomAccessFile(filename, modeStr);
    }

    @Override
    public void Replace(String filename) throws FileNotFoundException, IOException
    {
        File f = new File(filename);

        // A missing file is simply created by the later Open; an existing directory is refused
        // instead of being replaced.
        if (f.exists())
        {
            if (f.isFile())
                f.delete();
            else
                throw new IOException("Cannot replace \"" + filename + "\", because it is not a file");
        }

        Open(filename, TOpenMode.WRITE);
    }

    @Override
    public void Close() throws IOException
    {
        if (m_file != null)
        {
            m_file.close();
            m_file = null;
        }
    }

    @Override
    public int Read(byte[] buf, int offset, int maxBytes) throws IOException, IndexOutOfBoundsException
    {
        return m_file.read(buf, offset, maxBytes);
    }

    @Override
    public void Write(byte[] buf, int offset, int numBytes) throws IOException
    {
        m_file.write(buf, offset, numBytes);
    }

    @Override
    public int GetFilePointer() throws IOException
    {
        long filePointer = m_file.getFilePointer();
        // A position above Integer.MAX_VALUE cannot be returned as an int, so it raises
        // IOException instead of wrapping to a negative number; GetSize applies the same limit to
        // the file length.
        if (filePointer > Integer.MAX_VALUE)
            throw new IOException("File pointer bigger than MaxInt. This is not supported by RandomAccessFileItf");
        return (int) filePointer;
    }

    @Override
    public int GetSize() throws IOException
    {
        long fileSize = m_file.length();
        if (fileSize > Integer.MAX_VALUE)
            throw new IOException("File size bigger than MaxInt. This is not supported by RandomAccessFileItf");
        return (int) fileSize;
    }

    @Override
    public void Seek(int offsetFromStart) throws IOException
    {
        m_file.seek(offsetFromStart);
    }

    @Override
    public void SetSize(int numBytes) throws IOException
    {
        // setLength truncates a longer file or extends a shorter one, and the content of extended
        // bytes is unspecified.
        m_file.setLength(numBytes);
    }

}
