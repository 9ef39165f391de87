/*
 * Queues one URL for two target paths, plus a repeat of the first request, and checks that each
 * distinct path is written once and reported once, in order, followed by the all-done callback. A
 * loopback HttpServer serves the body, and its handler blocks on a latch until every Enqueue call
 * is made, so no download can finish while the queue is still being built.
 */
package com.bratenor.net.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.cross.factories.net.NetFactory;
import com.bratenor.cross.factories.thrd.WfThreadFactory;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.thrd.ThreadsGlobals;
import com.bratenor.time.TimeGlobals;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The download queue as CommunityCacheDownloadMgr uses it, over the factories that
// CrossPlatformBridgeImpl installs.
public class WfHttpDownloadMgrTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sameUrlQueuedForTwoPathsIsWrittenToBoth() throws Exception
    {
        // The static factories are installed before the manager is created.
        ThreadsGlobals.SetFactory(new WfThreadFactory());
        FileGlobals.SetFactory(new FileFactory());
        WfNetGlobals.SetFactory(new NetFactory());
        TimeGlobals.SetFactory(new WeFiTimeFactory());
        final byte[] body = "partition".getBytes(StandardCharsets.US_ASCII);
        final CountDownLatch enqueued = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/p1", ex -> {
            // Waits at most 15 seconds; an interrupt is ignored and the response is still sent.
            try { enqueued.await(15, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        });
        server.start();
        try {
            // Completions may come from threads other than the test's own, so the list is
            // synchronized.
            final List<String> completed = Collections.synchronizedList(new ArrayList<String>());
            final CountDownLatch all = new CountDownLatch(1);
            WfHttpDownloadMgr mgr = WfHttpDownloadMgr.Create(new WfHttpDownloadMgrObserverItf() {
                public void WfHttpDownloadMgr_OnDowloadComplete(String url, String path, TWfHttpResult res) {
                    completed.add(path + " " + res);
                }
                public void WfHttpDownloadMgr_OnAllDownloadsComplete() { all.countDown(); }
            });
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + server.getAddress().getPort() + "/p1";
            String dir = WeFiFileUtils.NormalizeDir(tmp.getRoot().getPath());
            mgr.Enqueue(url, dir + "a.bin");
            mgr.Enqueue(url, dir + "a.bin"); // the same request again is not queued twice
            mgr.Enqueue(url, dir + "b.bin");
            // Releases the handler only after all three Enqueue calls.
            enqueued.countDown();
            assertTrue(all.await(15, TimeUnit.SECONDS));
            // Exactly two entries: the repeat for a.bin added no third completion, and a.bin
            // finishes before b.bin.
            assertEquals(List.of(dir + "a.bin WF_HTTP_OK", dir + "b.bin WF_HTTP_OK"), completed);
            // b.bin holds the body too, so the second path got its own bytes rather than only a
            // completion.
            assertEquals("partition", new String(Files.readAllBytes(Paths.get(dir + "b.bin")), StandardCharsets.US_ASCII));
        } finally {
            server.stop(0);
        }
    }
}
