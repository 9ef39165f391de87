/*
 * Implements the file-manager interface over java.io.File. It allocates read, write and
 * random-access file objects, checks whether paths exist, copies and deletes single files, creates
 * and removes directory trees and lists folder entries. Paths are plain strings turned into File
 * objects on every call, so no state is kept between calls and Open and Close do nothing.
 * MkParentDir and RmParentDir apply MkDir and RmDir to the text before the last separator, and
 * RmDir walks the tree through RecursiveRmDir.
 */
package com.bratenor.cross.factories.file;

import com.bratenor.file.DirEntryElement;
import com.bratenor.file.DirEntryElementItf;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.RandomAccessFileItf;
import com.bratenor.file.ReadFileItf;
import com.bratenor.file.TCreateResult;
import com.bratenor.file.TDirEntryFilter;
import com.bratenor.file.TRemoveResult;
import com.bratenor.file.WriteFileItf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileMgr implements FileMgrItf
{

    /**
     * Chunk size in bytes that CopyFile reads and writes per pass.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Orders directories ahead of plain files and treats two entries of the same kind as equal.
     * Because Arrays.sort on objects is stable, entries of the same kind keep their listed order.
     */
    class DirectoryBeforeFile implements Comparator<File>
    {
        public int compare(File f0, File f1)
        {
            if (f0.isDirectory())
            {
                if (false == f1.isDirectory())
                {
                    return -1; // a directory is "less" than a file (i.e: put
                               // directories in the beginning of the list)
                }
            }
            else
            {
                if (f1.isDirectory())
                {
                    return 1; // this way we get the directory later
                }
            }
            // both are the same type (file or directory)
            return 0;
        }
    }

    @Override
    public RandomAccessFileItf AllocateRandomAccessFile() throws OutOfMemoryError
    {
        RandomAccessFileItf file = new WeFiRandomAccessFile();
        return file;
    }

    @Override
    public ReadFileItf AllocateReadFile() throws OutOfMemoryError
    {
        ReadFileItf file = new ReadFile();
        return file;
    }

    @Override
    public WriteFileItf AllocateWriteFile() throws OutOfMemoryError
    {
        WriteFileItf file = new WriteFile();
        return file;
    }

    @Override
    public void Close()
    {
    }

    /**
     * Copies src to dst byte for byte and overwrites an existing dst file. It throws IOException
     * if src is not an existing file, or if dst exists but is a directory or another non-file.
     */
    @Override
     public void CopyFile(String src, String dst) throws IOException, IllegalArgumentException{
         // Check that the source exists and is a file
         if (!FileExists(src))
             throw new IOException("src file " + src + " not a file or does not exist on disk");

         File dstFile = new File(dst);

         if (dstFile.exists()){
             // Make sure dstFile is a file
             if (!dstFile.isFile())
                 throw new IOException("destination file " + dst + " is not a file");
             // Any existing destination file is removed before the new output stream is opened.
             dstFile.delete();
         }
         
         File srcFile =  new File(src);
         InputStream in = new FileInputStream(srcFile);
         OutputStream out = new FileOutputStream(dstFile);
         try{
             byte[] buf = new byte[BUFFER_SIZE];
             // Reads up to BUFFER_SIZE bytes at a time and writes exactly the count read, until
             // read returns -1 at end of file. For example, a 2500-byte source is copied in chunks
             // of 1024, 1024 and 452 bytes.
             while(true){
                 int bytesRead = in.read(buf);
                 if (-1 == bytesRead)
                     break; // finished reading the source file
                 out.write(buf, 0, bytesRead);  // a read chunk was written to the dst file
             }
         } catch (IOException e) {
             throw e;
         } finally {
            // Both streams are closed whether the copy finished or threw, with the input closed
            // first.
            if (null != in)
                in.close();
             if (null != out)
                out.close();
         }
     }

    /**
     * A missing path is not an error and the method returns quietly, but an existing directory is
     * refused with IOException rather than deleted.
     */
    @Override
    public void DeleteFile(String fullName) throws IOException, IllegalArgumentException
    {
        File f = new File(fullName);
        if (f.exists())
        {
            if (f.isFile())
                f.delete();
            else
                throw new IOException("Cannot delete \"" + fullName + "\", because it is not a file");
        }
    }

    @Override
    public boolean FileExists(String fileName) throws IOException
    {
        File f = new File(fileName);
        // True only for an existing regular file, so a directory path gives false; FolderExists
        // makes the matching check for directories.
        boolean ret = f.exists() && f.isFile();
        return ret;
    }

    @Override
    public boolean FolderExists(String folderName) throws IOException
    {
        File f = new File(folderName);
        boolean ret = f.exists() && f.isDirectory();
        return ret;
    }

    @Override
    public void Open() throws IOException
    {
    }

    @Override
    public TCreateResult MkDir(String folderName) throws IOException, SecurityException
    {
        // Starts as CREATED_NOW and changes to ALREADY_EXISTED only when the path already names a
        // directory.
        TCreateResult createRes = TCreateResult.CREATED_NOW;
        File f = new File(folderName);
        if (f.exists()){
            if (!f.isDirectory())
                throw new IOException("Cannot create directory \"" + folderName + "\", because a file by this name exists");
            // Else: f exists and is a directory, no need to create it
            createRes = TCreateResult.ALREADY_EXISTED;
        } else if (!f.mkdirs()){
            // mkdirs also creates any missing parent directories, so "a/b/c" with only "a" present
            // creates both b and c; a false return means the path could not be fully created.
            throw new IOException("Failed to create directory \"" + folderName + "\"");
        }
        return createRes;
    }

    @Override
    public TCreateResult MkParentDir(String fileName) throws IOException, SecurityException
    {
        // For example, with '/' as the separator, "logs/today/app.txt" gives the parent
        // "logs/today", which is then created together with any missing ancestors.
        String parent = parentName(fileName);
        TCreateResult ret = MkDir(parent);
        return ret;
    }

    @Override
    public TRemoveResult RmDir(String folderName) throws IllegalArgumentException, SecurityException, IOException
    {
        // A missing folder returns DID_NOT_EXIST, a file at that path raises IOException, and a
        // directory is deleted together with everything under it.
        TRemoveResult removeRes = TRemoveResult.DID_NOT_EXIST;
        File f = new File (folderName);

        if (f.exists())
        {
            if(f.isDirectory()){
                RecursiveRmDir(f);
                removeRes =  TRemoveResult.REMOVED;
            } else
                throw new IOException("Cannot RmDir \"" + folderName + "\", because it is a file, not a directory");
        }
        return removeRes;
    }

    @Override
    public TRemoveResult RmParentDir(String fileName) throws IOException, SecurityException
    {
        String parent = parentName(fileName);
        TRemoveResult ret = RmDir(parent);
        return ret;
    }

    @Override
    public ArrayList<DirEntryElementItf> EnumFolderContents(String folderName, TDirEntryFilter filter) throws IOException
    {
        File f = new File(folderName);
        if (!f.exists())
            throw new IOException("folder " + folderName + " does not exist");
        if (!f.isDirectory())
            throw new IOException(folderName + " is a not a directory object");

        ArrayList<DirEntryElementItf> lst = new ArrayList<DirEntryElementItf>();
        String[] files = f.list();

        // ALLITEMS sets both flags, FILES_ONLY sets only the file flag and DIRECTORIES_ONLY sets
        // only the folder flag. An entry that is neither a file nor a directory is never listed.
        boolean bGetFiles = (filter == TDirEntryFilter.ALLITEMS | filter == TDirEntryFilter.FILES_ONLY);
        boolean bGetFolder = (filter == TDirEntryFilter.ALLITEMS | filter == TDirEntryFilter.DIRECTORIES_ONLY);

        for (String currentFile : files)
        {
            // Entry paths are joined with '/' to test each entry's type. DirEntryElement receives
            // only the bare entry name and whether it is a file.
            String fullPath = folderName + "/" + currentFile;
            File fileObj = new File(fullPath);
            boolean isDir = fileObj.isDirectory();
            boolean isFile = fileObj.isFile();

            if ((bGetFiles && isFile) || (bGetFolder && isDir))
            {
                DirEntryElementItf element = DirEntryElement.Create(currentFile, isFile);
                lst.add(element);
            }
        }
        return lst;
    }

    /**
     * Deletes the children depth-first and then the directory itself, because File.delete removes
     * only empty directories. Sorting puts subdirectories before files, so each subtree is cleared
     * before its sibling files are deleted.
     */
    protected void RecursiveRmDir(File f) throws SecurityException, IOException
    {
        File[] childArray = f.listFiles();

        Arrays.sort(childArray, new DirectoryBeforeFile());

        List<File> childList = Arrays.asList(childArray);

        for (File child : childList)
        {
            if (child.isDirectory())
                RecursiveRmDir(child);
            else
                child.delete();
        }

        f.delete();
    }

    /**
     * Returns the text before the last File.separatorChar, or "." followed by the separator when
     * the name has none. With '/' as the separator, "a/b.txt" gives "a" and "b.txt" gives "./".
     */
    protected static String parentName(String name)
    {
        StringBuilder sb = new StringBuilder();
        int pos = name.lastIndexOf(File.separatorChar);
        if (pos >= 0)
            sb.append(name.substring(0, pos));
        else
            // no separator, parent is the current dir
            sb.append('.').append(File.separatorChar);

        return sb.toString();
    }

    /**
     * File.lastModified gives milliseconds since 1970 UTC, and gives 0 when the file does not
     * exist or cannot be read.
     */
    public long GetLastModificationTimeInMillisSince1970UTC(String fullPath) throws IOException
    {
        File f = new File(fullPath);
        long ret = f.lastModified();
        return ret;
    }
}
