/*
 * Fills a behavior request through the behavior manager, stamped with local time from the global
 * time factory, and checks the status the server returns. A nonzero error from the manager, or a
 * nonzero status from the server, becomes a WfException. Only when the status is 0 is the manager
 * notified with a BehaviorReportDone. As with the other handlers, AllocateSpecificRequest must
 * come before InitSpecificRequest, which passes mRequest to the manager to fill.
 */
package com.bratenor.srvr.hand;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.BehaviorReportDone;
import com.bratenor.logger.WfLog;
import com.bratenor.srvr.ServerTalkerLog;
import com.bratenor.srvr.TServerTalkerProgress;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.xcpt.WfException;

import wefi.cl.ReqBehaviorV10;
import wefi.cl.ResBehaviorV10;

public class BehaviorHandler extends HandlerBase {

    private final static String mModule = "ServerTalker";

    private BehaviorMgrItf mBehaviorMgr;
    private BehaviorHandlerClientItf mClient;

    private ReqBehaviorV10 mRequest;
    private ResBehaviorV10 mResponse;

    public static BehaviorHandler Create(
            BehaviorMgrItf behaviorMgr,
            BehaviorHandlerClientItf client){
        BehaviorHandler self = new BehaviorHandler(behaviorMgr, client);
        return self;
   }

    @Override
    public void AllocateSpecificRequest() {
        // allocate request
        mRequest = new ReqBehaviorV10();
    }

    @Override
    public void InitSpecificRequest() throws WfException {
        TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
        // fill it in
        int err = mBehaviorMgr.BehaviorReport(mRequest, timeFactory.LocalTime());
        // Zero is the only success value. Any other value aborts before the request is logged.
        if (err != 0) {
            throw new WfException(
                "failed to get behavior report: "+err);
        }
        // Ok
        ServerTalkerLog.DoLog(mRequest, mBehaviorMgr);
    }

    @Override
    public void HandleResponse(Object response) throws WfException {
        // keep for log
        mResponse = (ResBehaviorV10) response;
        // Ok
        ServerTalkerLog.DoLog(mResponse);
        int status = mResponse.getStatus();
        if(0 != status){
            // Example: status 5 with desc "busy" yields "Behavior response contains error status
            // 5. Server says: busy". A null or empty desc leaves only the status part.
            StringBuilder sb = new StringBuilder("Behavior response contains error status ");
            sb.append(status);
            String desc = mResponse.getDesc();
            if(desc != null && desc.length() > 0){
                sb.append(". Server says: ").append(desc);
            }
            throw new WfException(sb.toString());
        }
        // Behavior report was accepted, notify the manager

        TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
        // The true flag is always passed, because this point is reached only after a zero status.
        BehaviorReportDone report = new BehaviorReportDone(timeFactory.LocalTime(), true);
        mBehaviorMgr.Notify(report);
        // Behavior report successful
        if (3 <= WfLog.mLevel) {
            WfLog.Info(mModule, "Behavior report succeeded");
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
        return TServerTalkerProgress.STP_SEND_BEHAVIOR;
    }

    /**
     * Constructor is private - should call Create() instead
     */
    private BehaviorHandler(
            BehaviorMgrItf behaviorMgr,
            BehaviorHandlerClientItf client){
        // memorize
        mBehaviorMgr = behaviorMgr;
        mClient = client;

        // init
        mRequest = null;
        mResponse = null;
    }//BehaviorHandler()

}
