package com.bratenor.cross.factories.file;

import com.bratenor.file.ReadFileItf;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Sequential reading of one file at a time. A missing file makes Open throw FileNotFoundException.
 */
public class ReadFile implements ReadFileItf
{
    private static final String READ_MODE_STR = "r";
    private RandomAccessFile m_file = null;

    @Override
    public void Open(String filename) throws FileNotFoundException, IOException
    {
        if (m_file != null)
            throw new IOException("Cannot open File Object, because it is already open");
        m_file = new RandomAccessFile(filename, READ_MODE_STR);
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
    public int Read(byte[] buf, int offset, int maxBytes) throws IOException
    {
        // Returns -1 at end of file.
        return m_file.read(buf, offset, maxBytes);
    }

    @Override
    public int GetSize() throws IOException
    {
        long fileSize = m_file.length();
        if (fileSize > Integer.MAX_VALUE)
            throw new IOException("File size bigger than MaxInt. This is not supported by ReadFileItf");
        return (int) fileSize;
    }
}
