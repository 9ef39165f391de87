/*
 * Write-side face of WeFiRandomAccessFile for WriteFileItf. OpenEx always opens in
 * TOpenMode.WRITE. With END it then seeks to the current size, so later writes land after the
 * bytes already in the file.
 */
package com.bratenor.cross.factories.file;

import com.bratenor.file.TOpenMode;
import com.bratenor.file.TOpenPos;
import com.bratenor.file.WriteFileItf;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Sequential writing of one file at a time. OpenEx creates a missing file and keeps the content of
 * an existing one: START writes over it from its beginning, END appends. Replace empties it first.
 */
public class WriteFile extends WeFiRandomAccessFile implements WriteFileItf
{
    @Override
    public void OpenEx(String filename, TOpenPos pos) throws FileNotFoundException, IOException
    {
        Open(filename, TOpenMode.WRITE);
        if (pos == TOpenPos.END)
            Seek(GetSize());
    }
}
