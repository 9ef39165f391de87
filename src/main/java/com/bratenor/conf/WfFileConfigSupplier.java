/*
 * Keeps a config branch in memory, loads it once from a text file when it is built, and writes it
 * back when it has changed. Create builds the object and runs Construct. Construct picks a plain
 * or encrypted reader by mEncType, parses the entries into the inherited nodes and clears the
 * dirty flag. A missing file leaves the branch empty, and a file that fails to parse also leaves
 * it empty and is deleted. Persist is reached through Sync or when the last open child closes, and
 * rewrites the whole file as one bracketed header per key followed by its name = type/value lines.
 * Each read or write opens a file manager from FileGlobals and releases it in a finally block.
 */
package com.bratenor.conf;

import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TEncType;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.file.WfTextFileReader;
import com.bratenor.file.WfTextFileWriter;
import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

//represents branch, which is read and persisted to file
class WfFileConfigSupplier extends WfMemoryConfigSupplier
{
    private static final String mModule = "WfConfig";
    
    private String mFileName; //root directory and file name
    private boolean mLoading; //true while loading the file
    /**
     * Picks a plain or AES_CBC_PKCS5 reader and writer; any other value makes Construct and
     * Persist throw WfException.
     */
    private TEncType mEncType;

    /**
     * Construction has two steps because Construct reads the file and may throw IOException or
     * WfException, which the private constructor does not.
     */
    public static WfFileConfigSupplier Create(WfConfigItf config,
            WfConfigNotifyItf changeNotifier, String wefiRootDir,
            String fileName, String rootPath, TEncType encType)
            throws IOException, WfException
    {
        WfFileConfigSupplier self = new WfFileConfigSupplier(config,
                changeNotifier, wefiRootDir, fileName, rootPath, encType);
        self.Construct();
        return self;
    }

    /**
     * Writes the file now, but only if the branch is dirty; unlike the write in ChildIsClosed,
     * failures reach the caller here.
     */
    public void Sync() throws IOException, WfException
    {
        Persist();
    }

    @Override
    public int ChildIsOpened()
    {
        return super.ChildIsOpened();
    }

    @Override
    public int ChildIsClosed()
    {
        // The mLoading check keeps any close that happens while Construct is still reading the
        // file from writing it back.
        int numOpenChilds = super.ChildIsClosed();
        //file is written whenever all childs are closed and any of them had written
        if (numOpenChilds == 0 && !mLoading)
        {
            try
            {
                // Errors are swallowed, and a failed Persist skips ClearDirtyFlag, so the branch
                // stays dirty and the next Sync or last close writes again.
                Persist();
            } catch (Exception e)
            {
            }
        }
        return numOpenChilds;
    }

    protected void Construct() throws IOException, WfException
    {
        // The base class is set up before any entries are read into its nodes.
        super.DoConstruct();
        FileMgrItf mgr = CreateFileMgr();
        
        WfTextFileReader file = null;
        boolean shouldDeleteFile = false;
        // Only decides whether the "Loaded config file" debug line is logged at the end.
        boolean success = true;
        try
        {
            //read the file only at construction time
            if (mEncType == TEncType.PLAIN)
            {
                file = WfTextFileReader.Create(mgr);
            }
            else if (mEncType == TEncType.AES_CBC_PKCS5)
            {
                file = WfTextFileReader.CreateEncrypted(mgr);
            }
    
            else
            {
                // Thrown inside the try, so it lands in the general catch below like a parse
                // error, with file still null.
                throw new WfException("Encryption type " + mEncType + " not supported by config supplier");
            }
            file.Open(mFileName);
            // Set only after Open succeeds; CloseReadFile clears it again on every path.
            mLoading = true;
            ReadConfigFile(file); //parse all entries from the file
            // Entries just read from disk count as saved; without this, the next close of the last
            // child would rewrite an unchanged file.
            ClearDirtyFlag();
        }
        catch (FileNotFoundException e) //maybe the file was never written
        {
            success = false;
            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug(mModule, "Cannot find file " + mFileName + ". Creating empty branch: " + GetPath());
            }
            ResetContents(); //in case data got read, ignore it
        }
        catch (Exception e) //maybe the file was damaged
        {
            if (WfLog.mLevel >= 1)
            {
                WfLog.Err(mModule, "Parsing error in file " + mFileName + ": " + e.toString() + ". Creating empty branch: " + GetPath());
            }
            ResetContents(); //parsing errors can occur, ignore them
            shouldDeleteFile = true; //file is damaged - delete it
            success = false;
        }
        finally
        {
            // Runs on success, on a missing file and on a damaged one, closing the reader and
            // releasing the manager in each case.
            CloseReadFile(mgr, file, shouldDeleteFile);
        }
        if (success && WfLog.mLevel >= 4)
        {
            WfLog.Debug(mModule, "Loaded config file: \"" + RelativeFileName() + "\"");
        }
    }
    
    private void ReadConfigFile(WfTextFileReader reader)
            throws IOException, WfException
    {
        // The parser is given the reader, this branch's path and the node store that the parsed
        // entries go into.
        WfConfigFileParser parser = WfConfigFileParser.Create(reader,
                GetPath(), GetNodes());
        parser.Parse();
    }
    
    private WfFileConfigSupplier(WfConfigItf config,
            WfConfigNotifyItf changeNotifier, String wefiRootDir,
            String fileName, String path, TEncType encType)
    {
        super(path, config, changeNotifier);
        // The two parts are concatenated as they are, so wefiRootDir must already end with a
        // separator for the result to be a path under it.
        mFileName = wefiRootDir + fileName;
        mLoading = false;
        mEncType = encType;
    }

    private void Persist() throws IOException, WfException
    {
        if (this.IsDirty()) //only write, if something changed
        {
            FileMgrItf mgr = CreateFileMgr();
            WfTextFileWriter file = null;
            try
            {
                if (mEncType == TEncType.PLAIN)
                {
                    file = WfTextFileWriter.Create(mgr);
                }
                else if (mEncType == TEncType.AES_CBC_PKCS5)
                {
                    file = WfTextFileWriter.CreateEncrypted(mgr);
                }
                else
                {
                    throw new WfException("Encryption type " + mEncType + " not supported by config supplier");
                }
                file.Replace(mFileName); //replace curr. file with new content
                DumpNodes(file);
            } finally
            {
                // Also reached when Replace or DumpNodes throws; the exception still propagates
                // past ClearDirtyFlag, so the branch stays dirty.
                CloseWriteFile(mgr, file);
            }
        }
        // Reached only when nothing had changed or the write finished without an exception.
        ClearDirtyFlag();
    }
    
    /**
     * Writes every key from GetAllKeys as its own section, with one empty line between sections
     * and none after the last; three keys give two blank lines.
     */
    private void DumpNodes(WfTextFileWriter writer) throws IOException, WfException
    {
        ArrayList<WfConfigKeyItf> keys = GetAllKeys();
        int size = keys.size();
        for (int i = 0; i < size; i++)
        {
            WfConfigKeyItf node = keys.get(i);
            DumpNode(writer, node);
            if (i < size - 1)
            {
                writer.WriteLine("");
            }
        }
    }
    
    private void DumpNode(WfTextFileWriter writer, WfConfigKeyItf node) throws IOException, WfException
    {
        String path = node.GetFullPath();
        // A section opens with the key's full path in brackets, followed by one line per value of
        // that key.
        DumpHeader(writer, path);
        ArrayList<WfConfigNameValueItf> lst = node.GetValues();
        DumpValues(writer, lst);
    }
    
    private void DumpValues(WfTextFileWriter writer, ArrayList<WfConfigNameValueItf> lst) throws IOException
    {
        int size = lst.size();
        for (int i = 0; i < size; i++)
        {
            WfConfigNameValueItf itf = lst.get(i);
            String name = itf.GetName();
            WfConfigValueItf valueItf = itf.GetValue();
            String value = GetAsString(valueItf);
            String valueType = GetTypeAsString(valueItf);
            DumpSingleValue(writer, name, valueType, value);
        }
    }
    
    private String GetTypeAsString(WfConfigValueItf valueItf)
    {
        String type = null;
        // One-letter tag written before the slash; any other value type leaves null.
        switch (valueItf.GetType())
        {
            case CVT_INT32:
                type = "I";
                break;
            case CVT_INT64:
                type = "L";
                break;
            case CVT_STRING:
                type = "S";
                break;
            default:
                break;
        }
        return type;
    }

    private String GetAsString(WfConfigValueItf valueItf)
    {
        // Stays null for any other value type, or when a getter throws WfException, which is
        // swallowed.
        String result = null;
        try
        {
            switch (valueItf.GetType())
            {
                case CVT_INT32:
                {
                    Integer intObj = valueItf.GetInt32();
                    result = intObj.toString();
                    break;
                }
                case CVT_INT64:
                {
                    Long longObj = valueItf.GetInt64();
                    result = longObj.toString();
                    break;
                }
                case CVT_STRING:
                {
                    String value = valueItf.GetString();
                    // The two extra characters are the surrounding quotes. A backslash, quote or
                    // line break inside the value is escaped with a backslash.
                    StringBuilder sb = new StringBuilder(value.length() + 2);
                    sb.append("\"");
                    // Backslashes are doubled first so the backslashes added by the later replaces
                    // are not doubled again; for example, a"b\c is written as "a\"b\\c".
                    sb.append(value.replace("\\", "\\\\").replace("\"", "\\\"")
                            .replace("\n", "\\n").replace("\r", "\\r"));
                    sb.append("\"");
                    result = sb.toString();
                    break;
                }
                default:
                    break;
            }
        } catch (WfException e)
        {
        }
        return result;
    }

    private void DumpSingleValue(WfTextFileWriter writer, String name,
            String valueType, String value) throws IOException
    {
        // Builds lines such as port = I/80, or name = S/"x" for a string value.
        StringBuilder sb = new StringBuilder(name);
        sb.append(" = ");
        sb.append(valueType);
        sb.append("/");
        sb.append(value);
        writer.WriteLine(sb.toString());
    }

    private void DumpHeader(WfTextFileWriter writer, String fullPath) throws IOException
    {
        writer.WriteLine("[" + fullPath + "]");
    }

    
    private FileMgrItf CreateFileMgr() throws WfException
    {
        // An IOException from Open is rethrown as WfException carrying its text, so callers see
        // only WfException from here.
        FileMgrItf mgr = FileGlobals.GetFactory().CreateFileMgr();
        try
        {
            mgr.Open();
        } catch (IOException e)
        {
            throw new WfException(e.toString());
        }
        return mgr;
    }
    
    /**
     * Static, so CloseWriteFile, which is static too, can call it; a null manager is skipped.
     */
    private static void ReleaseFileMgr(FileMgrItf mgr) throws WfException
    {
        if (mgr != null)
        {
            FileGlobals.GetFactory().ReleaseFileMgr(mgr);
        }
    }
    
    private void CloseReadFile(FileMgrItf fileMgr, WfTextFileReader file,
            boolean shouldDeleteFile)
    {
        if (file != null)
        {
            try
            {
                // The reader is closed before the delete below, so the file is no longer held open
                // when it is removed.
                file.Close();
            } catch (IOException e)
            {
            }
        }
        if (fileMgr != null)
        {
            if (shouldDeleteFile)
            {
                try
                {
                    fileMgr.DeleteFile(mFileName);
                } catch (IOException e)
                {
                }
            }
            // Close and release happen even when the delete failed, since that IOException is
            // swallowed.
            fileMgr.Close();
            try
            {
                ReleaseFileMgr(fileMgr);
            } catch (WfException e)
            {
            }
        }
        mLoading = false; // in any case
    }
    
    private static void CloseWriteFile(FileMgrItf fileMgr, WfTextFileWriter file)
    {
        if (file != null)
        {
            try
            {
                file.Close();
            } catch (IOException e)
            {
            }
        }
        if (fileMgr != null)
        {
            fileMgr.Close();
            try
            {
                ReleaseFileMgr(fileMgr);
            } catch (WfException e)
            {
            }
        }
    }
    
    private String RelativeFileName()
    {
        // Used only for the debug log; with "/" as the separator, "root/conf.ini" gives
        // "conf.ini", and a name without any separator is returned whole.
        int slash = mFileName.lastIndexOf(WeFiFileUtils.Slash());
        String relative;
        if (slash < 0) {
            relative = mFileName;
        } else {
            relative = mFileName.substring(slash + 1, mFileName.length());
        }
        return relative;
    }

}
