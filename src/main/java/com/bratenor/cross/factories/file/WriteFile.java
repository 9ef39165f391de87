package com.bratenor.cross.factories.file;

import com.bratenor.file.TOpenPos;
import com.bratenor.file.WriteFileItf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Sequential writing of one file at a time. OpenEx creates a missing file and keeps the content of
 * an existing one: START writes over it from its beginning, END appends. Replace empties it first.
 */
public class WriteFile implements WriteFileItf
{
    private static final String READ_WRITE_MODE_STR = "rw";
    private RandomAccessFile m_file = null;

    @Override
    public void OpenEx(String filename, TOpenPos pos) throws FileNotFoundException, IOException
    {
        if (m_file != null)
            throw new IOException("Cannot open File Object, because it is already open");
        m_file = new RandomAccessFile(filename, READ_WRITE_MODE_STR);
        if (pos == TOpenPos.END)
            m_file.seek(m_file.length());
    }

    @Override
    public void Replace(String filename) throws FileNotFoundException, IOException
    {
        File f = new File(filename);
        if (f.exists())
        {
            if (f.isFile())
                f.delete();
            else
                throw new IOException("Cannot replace \"" + filename + "\", because it is not a file");
        }
        OpenEx(filename, TOpenPos.START);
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
    public void Write(byte[] buf, int offset, int numBytes) throws IOException
    {
        m_file.write(buf, offset, numBytes);
    }
}
