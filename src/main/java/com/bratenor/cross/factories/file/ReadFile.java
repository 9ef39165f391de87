/*
 * Read-only face of WeFiRandomAccessFile for ReadFileItf: the one-argument Open always opens in
 * TOpenMode.READ, while reading, sizing and closing are inherited.
 */
package com.bratenor.cross.factories.file;

import com.bratenor.file.ReadFileItf;
import com.bratenor.file.TOpenMode;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Sequential reading of one file at a time. A missing file makes Open throw FileNotFoundException.
 */
public class ReadFile extends WeFiRandomAccessFile implements ReadFileItf
{
    @Override
    public void Open(String filename) throws FileNotFoundException, IOException
    {
        Open(filename, TOpenMode.READ);
    }
}
