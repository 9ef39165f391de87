/*
 * Builds an access request that carries the OS code from the data supplier, then turns the access
 * response into host, port, encrypted port, path and delay values and hands them to the client.
 * AllocateSpecificRequest must run before InitSpecificRequest, because InitSpecificRequest writes
 * into mRequest. HandleResponse keeps the response it receives so that GetGenericResponse can
 * return it afterwards.
 */
package com.bratenor.srvr.hand;

import com.bratenor.logger.WfLog;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.ServerTalkerLog;
import com.bratenor.srvr.TOsCode;
import com.bratenor.srvr.TServerTalkerProgress;
import com.bratenor.xcpt.WfException;

import wefi.cl.ReqAccessV10;
import wefi.cl.ResAccessV10;

public class AccessHandler extends HandlerBase {

    private final static String mModule = "ServerTalker";

    ReqAccessV10 mRequest;
    ResAccessV10 mResponse;

    ServerTalkerDataSupplierItf mSupplier;
    AccessHandlerClientItf mClient;

    public static AccessHandler Create(ServerTalkerDataSupplierItf supplier,
            AccessHandlerClientItf client){
        AccessHandler self = new AccessHandler(supplier, client);
        return self;
    }

    @Override
    public void AllocateSpecificRequest() {
        // allocate request
        mRequest = new ReqAccessV10();
    }

    @Override
    public void InitSpecificRequest() throws WfException {
        // fill it in
        TOsCode osCode = mSupplier.GetOsCode();
        // The request stores the OS as an int, so the enum is converted before it is set.
        int osValue = osCode.FromEnumToInt();
        mRequest.setOs(osValue);
        // Ok
        ServerTalkerLog.DoLog(mRequest);
    }

    @Override
    public void HandleResponse(Object response) throws WfException {

        // The cast throws ClassCastException for any other response type. The response is kept
        // before the client call, so it stays readable through GetGenericResponse even if that
        // call throws.
        mResponse = (ResAccessV10) response;
        // Ok
        ServerTalkerLog.DoLog(mResponse);
        String host = mResponse.getHost();
        int port = mResponse.getPort();
        int encPort = mResponse.getEncryptedPort();
        String path = mResponse.getPath();
        long delay = mResponse.getDelay();

        // inform the client
        mClient.AccessHandler_OnResults(host, port, encPort, path, delay);

        // Access successful
        if (3 <= WfLog.mLevel) {
            WfLog.Info(mModule, "Access response succeeded");
        }
    }

    @Override
    public Object GetGenericRequest() {
        return mRequest;
    }

    @Override
    public Object GetGenericResponse() {
        return mResponse;
    }    

    @Override
    public TServerTalkerProgress ProgressReportCode() {
        return TServerTalkerProgress.STP_SEND_ACCESS;
    }

    /**
     * Constructor is private - should call Create() instead
     */
    private AccessHandler(ServerTalkerDataSupplierItf supplier,
            AccessHandlerClientItf client){
        mSupplier = supplier;
        mClient = client;
    }
}
