/*
 * Drives the register, connect and topology handlers the way a caller does: build the request,
 * send it, then pass the reply to HandleResponse and check what reaches the client callbacks. One
 * test sends a real register request through an in-process HTTP server that decodes and answers it
 * with a Hessian skeleton, so the fields the supplier set and the client number in the reply are
 * checked end to end. The other tests hand each handler response objects built in the test and
 * compare the refusal message it throws. Every test shares one recording Client and one data
 * supplier.
 */
package com.bratenor.srvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratenor.core.impl.ApMgrInternalItf;
import com.bratenor.cross.factories.hessian.ClientRequestProxy;
import com.bratenor.cross.factories.hessian.WeFiHesFactory;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.hessian.THesResult;
import com.bratenor.hessian.WfHesClientItf;
import com.bratenor.srvr.hand.ConnectHandler;
import com.bratenor.srvr.hand.ConnectHandlerClientItf;
import com.bratenor.srvr.hand.HandlerBase;
import com.bratenor.srvr.hand.HessianHandlerItf;
import com.bratenor.srvr.hand.RegisterHandler;
import com.bratenor.srvr.hand.RegisterHandlerClientItf;
import com.bratenor.srvr.hand.TopologyHandler;
import com.bratenor.srvr.hand.TopologyHandlerClientItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TConnType;
import com.bratenor.xcpt.WfException;
import com.caucho.hessian.server.HessianSkeleton;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import wefi.cl.AddressRes;
import wefi.cl.LocationRes;
import wefi.cl.PublicInfoRes;
import wefi.cl.ReqRegisterV10;
import wefi.cl.ResConnectV10;
import wefi.cl.ResRegisterV10;
import wefi.cl.ResTopologyV10;
import wefi.cl.ResponseV10;

// The handlers as ServerTalker drives them: InitRequest, send, then HandleResponse with the reply.
public class ServerTalkerHandlersTest
{
    /**
     * Keeps only the client number from register results and any new session id; the connect
     * callbacks do nothing, so the connect test can observe only refusals and a session id that
     * stays null.
     */
    static class Client implements RegisterHandlerClientItf, ConnectHandlerClientItf, TopologyHandlerClientItf
    {
        /**
         * JUnit builds a new test instance for every test method, so this starts at 0 in each
         * test; the refusal test relies on that.
         */
        int cnc;
        String sessionId;
        public void RegisterHandler_OnResults(int c) { cnc = c; }
        public void HandlerBase_OnNewSessionId(String s) { sessionId = s; }
        public void ConnectHandler_OnSuccessfulConnect(TConnType t, long cnr, AddressRes a, PublicInfoRes p, LocationRes l) {}
        public void ConnectHandler_OnNetworkConfig(int spots, int retry, int timeout, int trans) {}
        public void ConnectHandler_OnTopologyInterval(int interval) {}
    }

    /**
     * Passed to every handler as its callback target, so the assertions read what the handler
     * reported here.
     */
    private final Client client = new Client();

    /**
     * Supplies the register data: unique id "uid-1" and the OS info, which the register test reads
     * back from the request the server received; connect and topology data are left empty.
     */
    private final ServerTalkerDataSupplierItf supplier = new ServerTalkerDataSupplierItf() {
        public void GetRegisterData(DataSetterRegisterItf s) {
            s.SetUniqueId("uid-1");
            s.SetOsInfo(11, 0, (short) 0, 1, 0, "test", 9);
        }
        public void GetConnectData(DataSetterConnectItf s) {}
        public void GetTopologyData(DataSetterTopologyItf s) {}
        // The register test compares this code, converted to its int, with the OS code in the
        // received request.
        public TOsCode GetOsCode() { return TOsCode.OSC_ANDROID; }
        public TConnType GetConnectionType() { return TConnType.CNT_WIFI; }
    };

    /**
     * Returns null when HandleResponse accepts the response and the WfException message when it
     * refuses it, so a test can compare refusal texts directly; any other exception propagates and
     * fails the test.
     */
    private static String refusal(HessianHandlerItf h, Object response)
    {
        try {
            h.HandleResponse(response);
            return null;
        } catch (WfException e) {
            return e.getMessage();
        }
    }

    /**
     * Works for any ResponseV10 subtype and returns it as that subtype, so a response can be built
     * and passed in one expression; in these tests error 1 produces the sessionExpired refusal and
     * error 0 gets past the session checks.
     */
    private static <T extends ResponseV10> T withSession(T res, String sessionId, int error)
    {
        res.setSessionId(sessionId);
        res.setError(error);
        return res;
    }

    @Test
    public void registerTravelsOverHessianAndStoresTheClientNumber() throws Exception
    {
        // A one-element array lets the lambda, which may capture only effectively final locals,
        // hand the decoded request back to the test.
        final ReqRegisterV10[] seen = new ReqRegisterV10[1];
        // Answers every request with client number 77, whatever the request holds.
        ClientRequestProxy service = req -> {
            seen[0] = (ReqRegisterV10) req;
            ResRegisterV10 res = new ResRegisterV10();
            res.setCnc(77);
            return res;
        };
        // The skeleton decodes the Hessian call as a ClientRequestProxy invocation on the service
        // and encodes its return value.
        HessianSkeleton skeleton = new HessianSkeleton(service, ClientRequestProxy.class);
        // Port 0 lets the system choose a free loopback port; the test reads it back with
        // getAddress().getPort() to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/remoting/HessianService", ex -> {
            // The reply is buffered first because sendResponseHeaders needs the body length before
            // the body is written.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                skeleton.invoke(ex.getRequestBody(), out);
            } catch (Exception e) {
                // An HttpHandler may only throw IOException, so other failures from the skeleton
                // are wrapped in one.
                throw new java.io.IOException(e);
            }
            ex.getResponseHeaders().set("Content-Type", "x-application/hessian");
            ex.sendResponseHeaders(200, out.size());
            try (OutputStream os = ex.getResponseBody()) { os.write(out.toByteArray()); }
        });
        server.start();
        try {
            RegisterHandler handler = RegisterHandler.Create(supplier, client);
            // InitRequest fills the request from the supplier before GetGenericRequest hands it to
            // Send; the test later asserts the request arrived with the supplier's id and OS code
            // and with no session id.
            handler.InitRequest(supplier, null);
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + server.getAddress().getPort() + "/remoting/HessianService";
            // reply[0] receives the THesResult and reply[1] the decoded response; the latch blocks
            // the test until the asynchronous callback has stored both.
            final Object[] reply = new Object[2];
            final CountDownLatch done = new CountDownLatch(1);
            WfHesClientItf hes = new WeFiHesFactory().AllocateHessianClient();
            hes.Send(url, handler.GetMethodName(), handler.GetGenericRequest(), new com.bratenor.hessian.WfHesResponseHandlerItf() {
                public void OnHessianResponse(WfHesClientItf c, THesResult result, Object response, Object context) {
                    reply[0] = result;
                    reply[1] = response;
                    done.countDown();
                }
            }, 10000, null, handler);
            // Waits at most 15 s, so a callback that never comes fails the test instead of hanging
            // it.
            assertTrue(done.await(15, TimeUnit.SECONDS));

            assertEquals(THesResult.WF_HES_OK, reply[0]);
            assertEquals("uid-1", seen[0].getUniqIdStr());
            assertEquals(TOsCode.OSC_ANDROID.FromEnumToInt(), seen[0].getOsInfo().getOsCode());
            assertNull(seen[0].getSessionId());
            // The decoded reply goes to HandleResponse as it arrived, and the handler passes its
            // client number, 77, to RegisterHandler_OnResults.
            handler.HandleResponse(reply[1]);
            assertEquals(77, client.cnc);
        } finally {
            // Inside finally, so a failed assertion still stops the server; stop(0) does not wait
            // for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void registerRefusedOnStatusOrZeroClientNumber() throws Exception
    {
        // A status of 2 is refused even though the client number is 77, and a response with
        // nothing set is refused as corrupted; neither reaches RegisterHandler_OnResults, so cnc
        // stays 0.
        RegisterHandler handler = RegisterHandler.Create(supplier, client);
        ResRegisterV10 failed = new ResRegisterV10();
        failed.setStatus(2);
        failed.setCnc(77);
        assertTrue(refusal(handler, failed).startsWith("Registration failed"));
        assertTrue(refusal(handler, new ResRegisterV10()).startsWith("Corrupted"));
        assertEquals(0, client.cnc);
    }

    @Test
    public void connectNeedsASessionIdAndReportsExpiry() throws Exception
    {
        // The time factory is installed in TimeGlobals before the connect handler is built and
        // used.
        TimeGlobals.SetFactory(new WeFiTimeFactory());
        ConnectHandler handler = ConnectHandler.Create(supplier, null, null, client, null, null, null, 5, -1);
        // Without a session id the connect response is refused with "Session ID is null"; with
        // "S1" and error 1 it is refused as sessionExpired.
        assertEquals("Session ID is null", refusal(handler, new ResConnectV10()));
        assertEquals(HandlerBase.sessionExpired, refusal(handler, withSession(new ResConnectV10(), "S1", 1)));
        // Neither refused response reported its session id to the client.
        assertNull(client.sessionId);
    }

    @Test
    public void topologyNeedsASessionIdAndASpotList() throws Exception
    {
        // A dynamic proxy implements ApMgrInternalItf with every method returning null; that is
        // enough to build the handler, since only refusals are checked here.
        ApMgrInternalItf apMgr = (ApMgrInternalItf) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ApMgrInternalItf.class }, (p, m, a) -> null);
        TopologyHandler handler = TopologyHandler.Create(supplier, apMgr, client, null);
        assertEquals("Session ID is null", refusal(handler, new ResTopologyV10()));
        assertEquals(HandlerBase.sessionExpired, refusal(handler, withSession(new ResTopologyV10(), "S1", 1)));
        // Error 0 gets past both session checks and reaches the spot-list check, which refuses a
        // response without a topology list.
        assertEquals("topology list is null", refusal(handler, withSession(new ResTopologyV10(), "S1", 0)));
    }
}
