/*
 * Starts WfConfig on a temporary directory and checks what it stores: defaults written at the
 * first start, values read back by a second WfConfig over the same files, type checks on setters,
 * observer events, and a replaced verification site list. Keys and wrappers are only read or
 * written between their Open and Close calls.
 */
package com.bratenor.conf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bratenor.conf.wrap.WfDefaultServerConfigItf;
import com.bratenor.conf.wrap.WfGlobalConfigItf;
import com.bratenor.conf.wrap.WfRuntimeConfigItf;
import com.bratenor.conf.wrap.WfVerificationSiteArrayItf;
import com.bratenor.conf.wrap.WfVerificationSiteItf;
import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.time.TimeGlobals;
import com.bratenor.xcpt.WfException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The settings tree as CoreFactoryImpl.CreateConfig builds it, over the factories that
// CrossPlatformBridgeImpl.setAllFactories installs.
public class WfConfigTest
{
    /**
     * A fresh empty folder for each test, so the first start() in a test finds no stored settings.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private String dir;

    @Before
    public void setUp() throws Exception
    {
        // The factories are static and shared, so they are set before any WfConfig is created in a
        // test.
        FileGlobals.SetFactory(new FileFactory());
        TimeGlobals.SetFactory(new WeFiTimeFactory());
        dir = WeFiFileUtils.NormalizeDir(tmp.getRoot().getPath());
    }

    private WfConfig start() throws WfException
    {
        // Each call builds a new WfConfig over the same directory, so a second call within one
        // test acts as a restart of the app.
        return WfConfig.Create(null, dir);
    }

    @Test
    public void defaultsWrittenOnFirstStartAndReadBackAfterRestart() throws Exception
    {
        WfConfig first = start();
        // Reads the file straight from disk, proving the defaults were written at the first start
        // and not only held in memory.
        String runtime = new String(Files.readAllBytes(Paths.get(dir, "runtime.ini")), StandardCharsets.UTF_8);
        assertTrue(runtime, runtime.contains("server_talk_interval = L/180000"));
        // what CrossPlatformBridgeImpl.initConnectivityServer writes
        WfConfigKeyItf key = first.GetItemByAbsolutePath("/wefi/general/default_server");
        key.Open();
        key.SetString("host", "server.test");
        key.SetInt32("port", 8080);
        // Only host and port are set; the path checked after the restart is never written here, so
        // it has to come from the defaults.
        key.Close();

        WfConfig second = start();
        WfGlobalConfigItf global = second.GetWrapper().GetGlobalConfig();
        global.Open();
        WfDefaultServerConfigItf server = global.GetDefaultServer();
        server.Open();
        assertEquals("server.test", server.GetHost());
        assertEquals("/remoting/HessianService", server.GetPath());
        assertEquals(8080, server.GetPort());
        server.Close();
        global.Close();
        WfConfigKeyItf prefs = second.GetItemByAbsolutePath("/wefi/preferences");
        prefs.Open();
        // the install-params premium default is stored on the first start
        assertTrue(prefs.GetString("premium").startsWith("ask,"));
        prefs.Close();
        WfRuntimeConfigItf rt = second.GetWrapper().GetRuntimeConfig();
        rt.Open();
        // 180000 ms is three minutes, the same value seen in runtime.ini above.
        assertEquals(180000L, rt.GetServerTalkIntervalMilli());
        // The defaults hold three verification sites.
        assertEquals(3, rt.GetVerSites().size());
        rt.Close();
    }

    @Test
    public void valueOfWrongTypeIsRefused() throws Exception
    {
        WfConfigKeyItf rt = start().GetItemByAbsolutePath("/wefi/runtime");
        rt.Open();
        try
        {
            // The value is stored as Int64; the Int32 setter must throw instead of converting, and
            // the check below shows the old value stays in place.
            rt.SetInt32("server_talk_interval", 1000);
            fail("an Int64 value took an Int32");
        }
        catch (WfException expected)
        {
        }
        // GetInt64 returns a boxed Long, hence Long.valueOf for an object comparison.
        assertEquals(Long.valueOf(180000L), rt.GetInt64("server_talk_interval"));
        rt.Close();
    }

    @Test
    public void observerToldOfChangeNotOfNonChange() throws Exception
    {
        WfConfig config = start();
        final List<String> seen = new ArrayList<String>();
        config.AddObserver("/wefi/runtime/server_talk_interval", new WfConfigObserverItf()
        {
            public void WfConfig_OnValueChanged(String path, WfConfigValueItf oldValue, WfConfigValueItf newValue)
            {
                // A WfException from GetInt64 is kept as text, so it shows up in the failed
                // assertion instead of being lost.
                try { seen.add(path + " " + oldValue.GetInt64() + "->" + newValue.GetInt64()); }
                catch (WfException e) { seen.add(e.toString()); }
            }
            public void WfConfig_OnValueCreated(String path, WfConfigValueItf value) { seen.add("created " + path); }
            public void WfConfig_OnValueRemoved(String path, WfConfigValueItf oldValue) { seen.add("removed " + path); }
        });
        WfRuntimeConfigItf rt = config.GetWrapper().GetRuntimeConfig();
        rt.Open();
        // Setting the value it already holds fires no event of any kind, as the empty list shows.
        rt.SetServerTalkIntervalMilli(180000);
        rt.Close();
        assertTrue(seen.toString(), seen.isEmpty());

        rt.Open();
        rt.SetServerTalkIntervalMilli(60000); // ServerTalker passes an int
        rt.Close();
        // The single event reads both values as Int64, so the int passed in is stored under the
        // Int64 type.
        assertEquals("[/wefi/runtime/server_talk_interval 180000->60000]", seen.toString());
    }

    @Test
    public void verificationSiteListReplaced() throws Exception
    {
        WfRuntimeConfigItf rt = start().GetWrapper().GetRuntimeConfig();
        rt.Open();
        WfVerificationSiteArrayItf sites = rt.GetOrCreateVerificationSites();
        sites.Open();
        // Emptying the list first drops the three defaults, leaving only the two sites added
        // below.
        sites.RemoveAll();
        // The body holds quotes and a CR LF pair, which must come back byte for byte after the
        // restart.
        byte[] body = "<p class=\"probe\">ok\r\n</p>".getBytes(StandardCharsets.US_ASCII);
        // Size() as the index appends at the end: the home site gets 0 and the foreign site 1,
        // matching the checks after the restart.
        sites.AddHomeSite(sites.Size(), "home", "http://home.test/p", body, body.length);
        sites.AddForeignSite(sites.Size(), "foreign", "http://foreign.test/p", "X-Probe", "yes");
        sites.Close();
        rt.Close();

        rt = start().GetWrapper().GetRuntimeConfig();
        rt.Open();
        ArrayList<WfVerificationSiteItf> list = rt.GetVerSites();
        rt.Close();
        assertEquals(2, list.size());
        assertEquals("http://home.test/p", list.get(0).GetUrl());
        assertArrayEquals(body, list.get(0).GetExpectedBody());
        assertEquals("foreign", list.get(1).GetName());
        // The foreign site has no expected body; it is checked by a header name and value instead.
        assertNull(list.get(1).GetExpectedBody());
        assertEquals("yes", list.get(1).GetExpectedHeaderValue());
    }
}
