/*
 * Runs the file layer against a temporary folder: text and binary writers that replace or append,
 * encrypted round trips under the default setup and a 256-bit AES transformation, a missing-file
 * error, directory creation and filtered listing, and the mapping from the logger's level to
 * WfLog. One FileMgrItf, opened in setUp after the thread, encryption and file factories are
 * installed, backs every reader and writer.
 */
package com.bratenor.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.bratenor.cross.factories.enc.EncFactory;
import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.cross.factories.logger.LogChannel;
import com.bratenor.cross.factories.logger.LoggerFactory;
import com.bratenor.cross.factories.thrd.WfThreadFactory;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.logger.WfLog;
import com.bratenor.thrd.ThreadsGlobals;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The file, encryption and logging layers through the factories CrossPlatformBridgeImpl installs.
public class FileFactoriesTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FileMgrItf mgr;
    private String dir;

    @Before
    public void setUp() throws Exception
    {
        // The file manager is taken from FileGlobals just below, so the factories must be
        // installed first.
        ThreadsGlobals.SetFactory(new WfThreadFactory());
        WfEncGlobals.SetFactory(new EncFactory());
        FileGlobals.SetFactory(new FileFactory());
        mgr = FileGlobals.GetFactory().CreateFileMgr();
        mgr.Open();
        dir = WeFiFileUtils.NormalizeDir(tmp.getRoot().getPath());
    }

    /**
     * Reads until ReadLine returns null, which marks the end of the file, then closes the reader.
     */
    private List<String> readLines(WfTextFileReader r, String name) throws Exception
    {
        List<String> lines = new ArrayList<>();
        r.Open(dir + name);
        for (String l = r.ReadLine(); l != null; l = r.ReadLine())
            lines.add(l);
        r.Close();
        return lines;
    }

    @Test
    public void textFileAppendsAtEndAndReplaceStartsOver() throws Exception
    {
        WfTextFileWriter w = WfTextFileWriter.Create(mgr);
        // Replace starts the file empty, whether or not it existed before.
        w.Replace(dir + "a.ini");
        w.WriteLine("one");
        w.Close();
        // The same writer is reused after Close; OpenEx at TOpenPos.END keeps "one" and writes
        // after it.
        w.OpenEx(dir + "a.ini", TOpenPos.END);
        w.WriteLine("two");
        w.Close();
        assertEquals(List.of("one", "two"), readLines(WfTextFileReader.Create(mgr), "a.ini"));

        // Replace on an existing file drops both earlier lines.
        w.Replace(dir + "a.ini");
        w.WriteLine("three");
        w.Close();
        assertEquals(List.of("three"), readLines(WfTextFileReader.Create(mgr), "a.ini"));
    }

    @Test
    public void binaryFileRoundTripWithAppend() throws Exception
    {
        WfBinFileWriter w = WfBinFileWriter.Create(mgr);
        w.Replace(dir + "b.bin");
        // The reader must take the values back in the same order and types: Int32, then the UTF8
        // string, then the Int64 appended later.
        w.WriteInt32(7);
        w.WriteUTF8("abc");
        w.Close();
        w.OpenEx(dir + "b.bin", TOpenPos.END);
        w.WriteInt64(1L << 40);
        w.Close();

        WfBinFileReader r = WfBinFileReader.Create(mgr);
        r.Open(dir + "b.bin");
        assertEquals(7, r.ReadInt32());
        assertEquals("abc", r.ReadUTF8());
        assertEquals(1L << 40, r.ReadInt64());
        // Read returns -1 once all values are taken, so the append added nothing after the Int64.
        assertEquals(-1, r.Read(new byte[1], 0, 1));
        r.Close();
    }

    @Test
    public void encryptedTextFileRoundTrip() throws Exception
    {
        WfTextFileWriter w = WfTextFileWriter.CreateEncrypted(mgr);
        w.Replace(dir + "c.bin");
        w.WriteLine("secret line");
        w.WriteLine("second");
        w.Close();

        // ISO-8859-1 maps each byte to one char, so the plaintext search works on the raw bytes
        // and substring(0, 16) is exactly the first 16 bytes.
        String raw = new String(Files.readAllBytes(Paths.get(dir + "c.bin")), StandardCharsets.ISO_8859_1);
        assertFalse(raw.contains("secret"));
        assertEquals(List.of("secret line", "second"), readLines(WfTextFileReader.CreateEncrypted(mgr), "c.bin"));

        // the same text written again starts with another IV
        w.Replace(dir + "d.bin");
        w.WriteLine("secret line");
        w.WriteLine("second");
        w.Close();
        byte[] again = Files.readAllBytes(Paths.get(dir + "d.bin"));
        // Both files hold the same two lines, so only a different start can make these 16 bytes
        // differ.
        assertFalse(raw.substring(0, 16).equals(new String(again, 0, 16, StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void encryptedFileWithLongerAesKeyRoundTrip() throws Exception
    {
        // The 32-byte key makes this AES-256; reader and writer must be built with the same
        // transformation and key bytes.
        WfEncryptedWriteFileBuffer w = WfEncryptedWriteFileBuffer.Create(mgr, "AES/CBC/PKCS5Padding", new byte[32], 32);
        w.Replace(dir + "k.bin");
        w.AddUTF8("under a 256-bit key");
        w.Close();

        WfEncryptedReadFileBuffer r = WfEncryptedReadFileBuffer.Create(mgr, "AES/CBC/PKCS5Padding", new byte[32], 32);
        r.Open(dir + "k.bin");
        // AddUTF8 on the writer pairs with ReadUTF8 on the reader.
        assertEquals("under a 256-bit key", r.ReadUTF8());
        r.Close();
    }

    @Test(expected = FileNotFoundException.class)
    public void missingFileThrowsFileNotFound() throws Exception
    {
        // Opening a file that was never written must raise FileNotFoundException, not return
        // quietly.
        WfTextFileReader.Create(mgr).Open(dir + "never_written.ini");
    }

    @Test
    public void folderListingFollowsFilter() throws Exception
    {
        // MkDir on an existing folder returns ALREADY_EXISTED rather than failing.
        assertEquals(TCreateResult.CREATED_NOW, mgr.MkDir(dir + "sub"));
        assertEquals(TCreateResult.ALREADY_EXISTED, mgr.MkDir(dir + "sub"));
        WfBinFileWriter w = WfBinFileWriter.Create(mgr);
        w.Replace(dir + "f.bin");
        // Replace followed by Close with no writes leaves an empty f.bin.
        w.Close();

        assertEquals(List.of("f.bin"), names(mgr.EnumFolderContents(dir, TDirEntryFilter.FILES_ONLY)));
        assertEquals(List.of("sub"), names(mgr.EnumFolderContents(dir, TDirEntryFilter.DIRECTORIES_ONLY)));
        // ALLITEMS returns exactly the file and the folder, two entries, so the listing adds
        // nothing else.
        assertEquals(2, mgr.EnumFolderContents(dir, TDirEntryFilter.ALLITEMS).size());
    }

    private static List<String> names(ArrayList<DirEntryElementItf> elms)
    {
        List<String> ret = new ArrayList<>();
        for (DirEntryElementItf e : elms)
            ret.add(e.GetName());
        return ret;
    }

    @Test
    public void engineLoggingFollowsLoggerLevel() throws Exception
    {
        final List<String> debug = new ArrayList<>();
        LogChannel channel = new LogChannel() {
            // Only debug messages are kept, and only the first argument of each; the other levels
            // are dropped.
            public void d(Object... m) { debug.add(String.valueOf(m[0])); }
            public void e(Object... m) { }
            public void i(Object... m) { }
            public void v(Object... m) { }
            public void w(Object... m) { }
        };
        LoggerFactory factory = new LoggerFactory(channel, 3); // android DEBUG
        try
        {
            WfLog.SetLogger(factory);
            // With the channel at 3, SetLogger sets WfLog.mLevel to 4; after setLoggingLevel(6) it
            // reads 1, and the second Debug call is not passed to the channel.
            assertEquals(4, WfLog.mLevel);
            WfLog.Debug("Test", "hello");
            factory.setLoggingLevel(6); // android ERROR
            WfLog.Debug("Test", "dropped");
            assertEquals(1, WfLog.mLevel);
            // Only the first call arrives, formatted as the tag in angle brackets, a space, then
            // the text.
            assertArrayEquals(new String[] {"<Test> hello"}, debug.toArray());
        }
        finally
        {
            // WfLog is static, so the logger is released and mLevel reset even on failure, keeping
            // this level out of later tests.
            WfLog.Release(factory);
            WfLog.mLevel = 0;
        }
    }
}
