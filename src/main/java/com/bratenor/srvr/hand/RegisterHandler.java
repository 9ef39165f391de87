/*
 * Builds a register request and checks the server's reply. HandlerBase.InitRequest calls
 * AllocateSpecificRequest, sets the session ID on the new request, then calls InitSpecificRequest.
 * That step has the data supplier fill a RegisterData, rejects it when both identities or the OS
 * info are missing, and copies the rest into the request. HandleResponse casts the reply, requires
 * a zero status and a nonzero CNC, and only then passes the CNC to the client.
 */
package com.bratenor.srvr.hand;

import com.bratenor.logger.WfLog;
import com.bratenor.srvr.DataSetterRegisterItf;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.ServerTalkerLog;
import com.bratenor.srvr.TServerTalkerProgress;
import com.bratenor.xcpt.WfException;

import wefi.cl.ReqRegisterV10;
import wefi.cl.ResRegisterV10;

public class RegisterHandler extends HandlerBase
{
	//this class handles server register request. It implements all the interface functions
	//specified by HessianHandlerItf. It also creates a specific request and response for a register
	//request
	//-----------------------------------------------------------------
	//private members
	//-----------------------------------------------------------------
	private static final String mModule = "ServerTalker";
	private RegisterHandlerClientItf mClient;
	private ServerTalkerDataSupplierItf mDataSupplier; 
	private ReqRegisterV10 mRequest; //specific request object	
	private ResRegisterV10 mResponse; //specific response object
	//-----------------------------------------------------------------
	//public methods
	//-----------------------------------------------------------------
	public static RegisterHandler Create(ServerTalkerDataSupplierItf dataSupplier,RegisterHandlerClientItf client)
	{
		// The client must be non-null, since HandleResponse calls it directly after a successful
		// reply.
		RegisterHandler self = new RegisterHandler(dataSupplier,client);
		return self;
	}

	private RegisterHandler(ServerTalkerDataSupplierItf dataSupplier,RegisterHandlerClientItf client)
	{
		mDataSupplier = dataSupplier;
		mClient = client;
		mRequest = null;
		mResponse = null;
	}

	@Override
	public void AllocateSpecificRequest()
	{
		// A new request on every InitRequest keeps fields from an earlier send from carrying over;
		// it must exist before HandlerBase sets the session ID on it.
		mRequest = new ReqRegisterV10();
	}

	@Override
	public void InitSpecificRequest() throws WfException
	{
		RegisterData data = new RegisterData(mDataSupplier);
		DataSetterRegisterItf dataItf = data;
		// The supplier fills data through its setter interface; any value it never sets keeps its
		// RegisterData default.
		mDataSupplier.GetRegisterData(dataItf);
		// At least one identity, the MAC or the unique ID string, is required.
		if(data.mUniqIdStr==null && data.mMac==null)
			throw new WfException("Cannot send register: Both mac and uniqueID are null");
		if(data.mOsInfo==null)
			throw new WfException("Register: Os info was not set, or not supported for this platform");
		mRequest.setCampaign(data.mCampaign);
		mRequest.setFlags(data.mFlags);
		SetUniqueId(data);	
		mRequest.setManuf(data.mManuf);
		mRequest.setModel(data.mModel);
		mRequest.setOsInfo(data.mOsInfo);
		mRequest.setResX(data.mResX);
		mRequest.setResY(data.mResY);
		mRequest.setWefiVer(data.mWefiVer);
		mRequest.setSecSinceInst(data.mSecSinceInst);
		// Logged after every field is set, so the log shows the request as it will be sent.
		ServerTalkerLog.DoLog(mRequest);
	}

	private void SetUniqueId(RegisterData data)
	{
		mRequest.setMac(data.mMac);
		mRequest.setUniqIdStr(data.mUniqIdStr); 
		//the unique ID field is also filled with the MAC, when one is known
		if(data.mMac!=null)
			mRequest.setUniqId(data.mMac);
	}
	@Override
	public void HandleResponse(Object genericResponseObj) throws WfException
	{
		// A reply of any other type throws ClassCastException here.
		mResponse = (ResRegisterV10)genericResponseObj;
		ServerTalkerLog.DoLog(mResponse);
		int status = mResponse.getStatus();
		if(status!=0)
			throw new WfException("Registration failed: status = "+status);
		int cnc = mResponse.getCnc();
		// A zero CNC counts as corrupt even when the status is 0, so the client only ever receives
		// a nonzero value.
		if(cnc==0)
			throw new WfException("Corrupted registration response: CNC is 0");
		mClient.RegisterHandler_OnResults(cnc);
		if(WfLog.mLevel>=3)
			WfLog.Info(mModule,"Register succeeded");
		
	}

	@Override
	public Object GetGenericRequest() { return mRequest; }

	@Override
	public Object GetGenericResponse() { return mResponse; }

	@Override
	public TServerTalkerProgress ProgressReportCode() { return TServerTalkerProgress.STP_SEND_REGISTER; }
}
