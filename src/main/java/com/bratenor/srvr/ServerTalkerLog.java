/*
 * Formats request and response messages (access, register, connect, behavior and topology) as
 * indented debug log lines. Each public DoLog overload checks the log level, resets the indent and
 * writes a title line. It then walks the message's fields and nested lists through private Log
 * helpers. These helpers build one line at a time in a shared static StringBuilder: RestartLine
 * starts the line, the Append helpers add name=value pairs, and WriteLine emits it. Indentation is
 * a static buffer of spaces grown and shrunk around nested sections, and a per-line counter
 * decides where commas go. Because all this state is static, one DoLog call must finish before the
 * next begins; the behavior overloads also copy every line to the monitor log while they run.
 */
package com.bratenor.srvr;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.core.type.TBeaconType;
import com.bratenor.core.type.TEncMode;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.types.hes.TCaptiveProtocolType;
import com.bratenor.types.hes.TInetAccess;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

import wefi.cl.AddressReq;
import wefi.cl.AddressRes;
import wefi.cl.ApCaptiveRes;
import wefi.cl.ApReq;
import wefi.cl.ApRes;
import wefi.cl.CaptiveReq;
import wefi.cl.CellData;
import wefi.cl.CellMsr;
import wefi.cl.Cmpgn;
import wefi.cl.CnrScan;
import wefi.cl.CommCacheReq;
import wefi.cl.CommCacheRes;
import wefi.cl.ConnectivityReq;
import wefi.cl.ConnectivityRes;
import wefi.cl.EventReq;
import wefi.cl.GeneralInfoReq;
import wefi.cl.GeneralInfoRes;
import wefi.cl.GeneralReq;
import wefi.cl.LocationReq;
import wefi.cl.LocationRes;
import wefi.cl.Log;
import wefi.cl.MeasureReq;
import wefi.cl.MobileNetwork;
import wefi.cl.NetQuality;
import wefi.cl.OneTouchBtnData;
import wefi.cl.OsInfoV10;
import wefi.cl.PcNetwork;
import wefi.cl.PublicInfoReq;
import wefi.cl.PublicInfoRes;
import wefi.cl.ReqAccessV10;
import wefi.cl.ReqBehaviorV10;
import wefi.cl.ReqConnectV10;
import wefi.cl.ReqPartition;
import wefi.cl.ReqRegisterV10;
import wefi.cl.ReqTopologyV10;
import wefi.cl.RequestV10;
import wefi.cl.ResAccessV10;
import wefi.cl.ResBehaviorV10;
import wefi.cl.ResConnectV10;
import wefi.cl.ResPartition;
import wefi.cl.ResRegisterV10;
import wefi.cl.ResTopologyV10;
import wefi.cl.ResponseV10;
import wefi.cl.ScanReqInfo;
import wefi.cl.ScanResInfo;
import wefi.cl.Update;
import wefi.cl.VerSite;
import wefi.cl.WeFiHesConv;
import wefi.cl.WispInfoReq;
import wefi.cl.WispInfoRes;

// NOTE that logging functions handle one time of logging in serial order
// This is done for easy reading of logging with indent for different types of data
// No output handling parallel logging.
//
public class ServerTalkerLog 
{
	/**
	 * Module tag passed with every line to WfLog.Debug and WfLog.MonNormal.
	 */
	private static final String mModule = "ServerTalker";

	/**
	 * Line under construction. RestartLine clears it and seeds it with the current indent and a
	 * prefix, the Append helpers extend it, and WriteLine emits it without clearing it, so its
	 * text stays until the next RestartLine.
	 */
	private static StringBuilder lineSb = new StringBuilder("");
	/**
	 * Current indentation, one space per nesting level. ZeroIndent empties it at the start of each
	 * DoLog, and DecreaseIndent never takes it below zero length.
	 */
	private static StringBuilder indent = new StringBuilder("");
	/**
	 * Number of name=value pairs on the current line, reset by RestartLine; AppendName uses it to
	 * put a comma before every pair except the first.
	 */
	private static int numValueInLine = 0;
	/**
	 * When true, WriteLine also sends each line to WfLog.MonNormal. Only the behavior DoLog
	 * overloads set it, and they clear it again before returning.
	 */
	private static boolean mDoMonitor = false;
	/**
	 * Time formatter fetched lazily by AppendTime and then cached. It stays null while
	 * TimeGlobals.GetFactory throws, so the fetch is tried again on later calls.
	 */
	private static TimeFactoryItf mTimeFactory = null;

	//
	//===================================================================
	//                  LOG Access
	//===================================================================
	//
	public static void DoLog(ReqAccessV10 req)
	{
		// Nothing is produced below log level 4; the other overloads use the same gate.
		if (WfLog.mLevel >= 4)
		{
			// Resetting the indent here stops nesting left over from an earlier call from shifting
			// this message's lines.
			ZeroIndent();
			WriteLine("Access request:");
			IncreaseIndent();
			{
				// An empty prefix makes the pair start right after the one-space indent, so the
				// line reads ' os=...'.
				RestartLine("");
				AppendValue( "os", req.getOs());
				WriteLine();
			}
			DecreaseIndent();
		}
	}

	//
	//===================================================================
	//                  LOG Access Response
	//===================================================================
	//
	public static void DoLog(ResAccessV10 res)
	{
		if (WfLog.mLevel >= 4)
		{
			ZeroIndent();
			WriteLine("Access reponse:");
			IncreaseIndent();
			{
				// Here the head line is written only inside this check, so a null response yields
				// just the title line.
				if(res != null)
				{
					// Widening to ResponseV10 lets the shared head writer print the session and
					// error fields that every response carries.
					ResponseV10 response = res;
					WriteResponseLogLine(response);
					RestartLine("");
					AppendValue( "host", res.getHost());
					AppendValue( "port", res.getPort());
					AppendValue( "eport", res.getEncryptedPort());
					AppendValue( "path", res.getPath());
					AppendValue( "delay", res.getDelay());
					WriteLine();
				}
			}
			DecreaseIndent();
		}
	}

	//
	//===================================================================
	//                  LOG Register
	//===================================================================
	//
	public static void DoLog(ReqRegisterV10 req)
	{
		if (WfLog.mLevel >= 4)
		{
			ZeroIndent();
			WriteLine("Register request:");
			IncreaseIndent();
			RequestV10 request = req;
			// The head line is written before the null check, so a null request still shows
			// '[Head] null' under the title.
			WriteRequestLogLine(request);
			if(req != null)
			{
				{
					RestartLine("");
					// The MAC and the unique id are written in hex form by AppendValueAsHex, each
					// on a line of its own.
					AppendValueAsHex( "mac", req.getMac());
					WriteLine();
				}
				{
					RestartLine("");
					AppendValue( "uniqIdStr", req.getUniqIdStr());
					WriteLine();
				}
				{
					RestartLine("");
					AppendValueAsHex( "uniqId", req.getUniqId());
					WriteLine();
				}
				{
					RestartLine("");
					AppendValue( "ver", req.getWefiVer());
					AppendValue( "flg", req.getFlags());
					AppendValue( "mnf", req.getManuf());
					AppendValue( "mdl", req.getModel());
					AppendValue( "x", req.getResX());
					AppendValue( "y", req.getResY());
					AppendValue( "since", req.getSecSinceInst());
					WriteLine();
				}
				// OS info and campaign are optional; each helper writes nothing when its part is
				// null.
				LogOsInfo(req.getOsInfo());
				LogCmpgn(req.getCampaign());
			}	
			DecreaseIndent();
		}
	}

	//
	//===================================================================
	//                  LOG Register Response
	//===================================================================
	//
	public static void DoLog(ResRegisterV10 res)
	{
		if (WfLog.mLevel >= 4)
		{
			ZeroIndent();
			WriteLine("Register reponse:");
			IncreaseIndent();
			ResponseV10 response = res;
			WriteResponseLogLine(response);
			if(res != null)
			{
				RestartLine("");
				AppendValue( "status", res.getStatus());
				AppendValue( "descr", res.getDescription());
				WriteLine();
			}	
			DecreaseIndent();
		}
	}


	//
	//===================================================================
	//                  LOG Connect
	//===================================================================
	//
	public static void DoLog(ReqConnectV10 req)
	{
		if (WfLog.mLevel >= 4)
		{
			ZeroIndent();
			WriteLine("Connect request:");
			IncreaseIndent();
			RequestV10 request = req;
			WriteRequestLogLine(request);
			if(req != null)
			{
				{
					RestartLine("");
					AppendValue( "ver", req.getWefiVer());
					AppendValue( "flg", req.getFlags());
					AppendValue( "ch", req.getDataChannelMask());
					AppendValueAsHex( "bssid", req.getBssid());
					AppendValue( "op", req.getCellOperator());
					AppendValue( "ver", req.getWefiVer());
					WriteLine();
				}
				LogOsInfo(req.getOsInfo());
				// The one-touch buttons are converted to an ArrayList first; LogOneTouchList skips
				// the whole section when that list is null.
				LogOneTouchList(WeFiHesConv.ToList(req.getOneTouch()));
			}		
			DecreaseIndent();
		}
	}

	//
	//===================================================================
	//                  LOG Connect Response
	//===================================================================
	//
	public static void DoLog(ResConnectV10 res)
	{
		if (WfLog.mLevel >= 4)
		{
			ZeroIndent();
			WriteLine("Connect reponse:");
			IncreaseIndent();
			ResponseV10 response = res;
			WriteResponseLogLine(response);
			if(res != null)
			{
				{
					RestartLine("");
					AppendValue( "status", res.getStatus());
					AppendValue( "desc", res.getDescription());
					AppendValue( "maxPart", res.getMaxPartSize());
					AppendValue( "cnr", res.getCnr());
					WriteLine();
				}
				// The URL and host fields each get their own 'name = value' line, so long values
				// stay off the status line; WriteValueLine skips null strings.
				WriteValueLine( "apUrl", res.getApUrl());
				WriteValueLine( "bwUrl", res.getBwUrl());
				WriteValueLine( "laten", res.getLatencyHost());
				WriteValueLine( "force", res.getForceOpenUrl());
				// Each nested section below writes nothing when its part is null, and the sections
				// always appear in this order.
				LogPcNetwork(res.getPcNetwork());
				LogMobileNetwork(res.getMobileNetwork());
				LogVerSite(WeFiHesConv.ToList(res.getVerSite()));
				LogLog(res.getLog());
				LogUpdate(res.getUpdate());
				LogAddressRes(res.getAddr());
				LogPublicInfoRes(res.getPub());
				LogLocationRes(res.getLoc());
			}		
			DecreaseIndent();
		}
	}

	//
	//===================================================================
	//                  LOG Behavior
	//===================================================================
	//
	public static void DoLog(ReqBehaviorV10 req, BehaviorMgrItf behaviorMgr)
	{
		// Behavior messages are also formatted when WfLog.mMon is 1000 or more, so their lines can
		// reach the monitor log even when the debug level is below 4.
		if ((WfLog.mLevel >= 4) || (WfLog.mMon >= 1000))
		{
			// Monitor all lines
			MonitorAllLines( true);

			ZeroIndent();
			WriteLine("Behavior request:");
			IncreaseIndent();
			{
				RequestV10 request = req;
				WriteRequestLogLine(request);
			}
			if(req != null)
			{
				// behaviorMgr supplies the names for record, session and profile-status codes. It
				// must be non-null whenever any of these lists contains a non-null entry.
				LogMeasureReqList(WeFiHesConv.ToList(req.getMeasureList()), behaviorMgr);
				LogCellMsrList(WeFiHesConv.ToList(req.getCellMsrList()), behaviorMgr);
				LogEventReqList(WeFiHesConv.ToList(req.getEventList()), behaviorMgr);
			}
			DecreaseIndent();

			// End monitor all lines
			MonitorAllLines( false);
		}
	}

	//
	//===================================================================
	//                  LOG Behavior Response
	//===================================================================
	//
	public static void DoLog(ResBehaviorV10 res)
	{
		// Uses the same level test as the behavior request and turns monitoring on for its lines
		// as well.
		if ((WfLog.mLevel >= 4) || (WfLog.mMon >= 1000))
		{
			// Monitor all lines
			MonitorAllLines( true);

			ZeroIndent();
			WriteLine("Behavior reponse:");
			IncreaseIndent();
			{
				ResponseV10 response = res;
				WriteResponseLogLine(response);
			}
			if(res != null)
			{
				RestartLine("");
				AppendValue( "status", res.getStatus());
				AppendValue( "desc", res.getDesc());
				WriteLine();
			}
			DecreaseIndent();

			// End monitor all lines
			MonitorAllLines( false);
		}
	}


	//
	//===================================================================
	//                  LOG Topology
	//===================================================================
	//
	public static void DoLog(ReqTopologyV10 req)
	{
		if (WfLog.mLevel >= 4)
		{
			ZeroIndent();
			WriteLine("Topology request:");
			IncreaseIndent();
			{
				RequestV10 request = req;
				WriteRequestLogLine(request);
			}
			if(req != null)
			{
				// The general flag, community-cache partitions and per-AP requests are logged in
				// that order; each helper skips its part when null.
				LogTopologyGeneralReq(req.getGeneralReq());
				LogCommCacheReq(req.getCommCacheReq());
				LogApList(WeFiHesConv.ToList(req.getApList()));
			}

			DecreaseIndent();
		}
	}

	//
	//===================================================================
	//                  LOG Topology Response
	//===================================================================
	//
	public static void DoLog(ResTopologyV10 res)
	{
		if (WfLog.mLevel >= 4)
		{
			ZeroIndent();
			WriteLine("Topology reponse:");
			IncreaseIndent();
			ResponseV10 response = res;
			WriteResponseLogLine(response);
			if(res != null)
			{
				// AP results come first, then the community-cache partition list.
				LogApResList(WeFiHesConv.ToList(res.getApList()));
				LogCommCacheRes(res.getCommunityCacheRes());
			}
		}
	}

	//===================================================================
	//                   Internal Logging Functions
	//===================================================================
	private static void LogMeasureReqList(ArrayList<MeasureReq> lst, BehaviorMgrItf behaviorMgr)
	{
		// A null list writes nothing; an empty list writes only its 'size=0' line.
		if(lst != null)
		{
			int size = lst.size();
			RestartLine("Wi-Fi Measurements: ");
			AppendValue("size", size);
			WriteLine();
			IncreaseIndent();
			// Each entry line starts with a zero-based 'msr i: ' prefix that LogMeasureReq
			// completes with the record type. A null entry writes 'msr i: null' instead.
			for(int i = 0;i < size;i++)
			{
				MeasureReq msr = lst.get(i);
				RestartLine("msr ");
				lineSb.append(i).append(": ");
				if(msr == null)
				{
					lineSb.append("null");
					WriteLine();
				}
				else
				{
					LogMeasureReq(msr, behaviorMgr);
				}
			}
			DecreaseIndent();
		}
	}

	/**
	 * Precondition: the caller has already started the 'msr i: ' line. This method finishes that
	 * line with the type pair, so it must not call RestartLine before the first WriteLine.
	 */
	private static void LogMeasureReq(MeasureReq msr, BehaviorMgrItf behaviorMgr)
	{
		{
			String recType = BehaveRecType(msr.getRecType(), behaviorMgr);
			AppendValue( "type", recType);
			WriteLine();
		}
		// The field lines sit one level below the entry line.
		IncreaseIndent();
		{
			RestartLine("");
			String profileStatus = BehaveProfileStatus(msr.getProfileStatus(), behaviorMgr);
			AppendValueAsHex( "bssid", msr.getBssid());
			AppendValue( "cnr", msr.getCnr());
			AppendValue( "prf", profileStatus);
			WriteLine();
		}
		{
			RestartLine("");
			String sessType = BehaveSessType(msr.getSessType(), behaviorMgr);
			AppendValue( "devs", msr.getConnDev());
			AppendValueAsHex( "devmask", msr.getConnDevBitmask());
			AppendValue( "sessType", sessType);
			WriteLine();
		}
		{
			RestartLine("");
			AppendValue( "cnu", msr.getCnu());
			// Durations are treated as milliseconds; AppendDuration prints the raw count followed
			// by a readable form in parentheses.
			AppendDuration( "total", msr.getTotalConnTm());
			AppendDuration( "apTm", msr.getApConnTm());
			AppendDuration( "dur", msr.getDuration());
			WriteLine();
		}
		{
			RestartLine("");
			AppendValue( "atmpt", msr.getConnAttempts());
			AppendValue( "prov", msr.getProvId());
			AppendValue( "dis", msr.getDisconnectReason());
			AppendValue( "bw", msr.getBw());
			AppendValue( "cndw", msr.getCandidatesWifi());
			AppendValue( "cndc", msr.getCandidatesCell());
			WriteLine();
		}
		{
			RestartLine("");
			AppendValue( "cRx", msr.getCellRx());
			AppendValue( "cTx", msr.getCellTx());
			AppendValue( "wRx", msr.getWifiRx());
			AppendValue( "wTx", msr.getWifiTx());
			WriteLine();
		}
		// Creation times print as the raw value followed by the time factory's formatted string,
		// when a factory is available.
		WriteTimeLine( "tlcl", msr.getCrTmLcl());
		WriteTimeLine( "tsrv", msr.getCrTmSrvr());

		// Dropping the indent and raising it again leaves quality and cell data at the same depth
		// as the field lines above.
		DecreaseIndent();

		IncreaseIndent();
		LogNetQuality(msr.getQuality());
		LogCellData(msr.getCellData());

		DecreaseIndent();
	}

	private static void LogCellMsrList(ArrayList<CellMsr> lst, BehaviorMgrItf behaviorMgr)
	{
		if(lst != null)
		{
			int size = lst.size();
			RestartLine("Cellular Measurements: ");
			AppendValue("size", size);
			WriteLine();
			IncreaseIndent();
			// Same layout as the Wi-Fi list: one zero-based 'msr i: ' line per entry, which
			// LogCellMsr completes, or 'msr i: null'.
			for(int i = 0;i < size;i++)
			{
				CellMsr msr = lst.get(i);
				RestartLine("msr ");
				lineSb.append(i).append( ": ");
				if(msr == null)
				{
					lineSb.append("null");
					WriteLine();
				}
				else
				{
					LogCellMsr(msr, behaviorMgr);
				}
			}
			DecreaseIndent();
		}
	}

	/**
	 * Like LogMeasureReq, this finishes the caller's prefixed line with the type. It then writes
	 * the cellular fields, times, quality, cell data and access-point scans one level deeper.
	 */
	private static void LogCellMsr(CellMsr msr, BehaviorMgrItf behaviorMgr)
	{
		{
			String recType = BehaveRecType(msr.getRecType(), behaviorMgr);
			AppendValue( "type", recType);
			WriteLine();
		}
		IncreaseIndent();
		{
			RestartLine("");
			AppendValue( "cnu", msr.getCnu());
			AppendDuration( "total", msr.getTotalConnTm());
			AppendDuration( "dur", msr.getDuration());
			WriteLine();
		}
		{
			RestartLine("");
			String sessType = BehaveSessType(msr.getSessType(), behaviorMgr);
			AppendValue( "sessType", sessType);
			AppendValue( "atmpt", msr.getConnAttempts());
			AppendValue( "prov", msr.getProvId());
			AppendValue( "dis", msr.getDisconnectReason());
			AppendValue( "cndw", msr.getCandidatesWifi());
			WriteLine();
		}
		{
			RestartLine("");
			AppendValue( "cRx", msr.getRx());
			AppendValue( "cTx", msr.getTx());
			WriteLine();
		}
		WriteTimeLine( "tlcl", msr.getCrTmLcl());
		WriteTimeLine( "tsrv", msr.getCrTmSrvr());
		LogNetQuality(msr.getQuality());
		LogCellData(msr.getCellData());
		// The strongest scan goes on a 'best-ap: ' line, ahead of the full scan list.
		LogCnrScan("best-ap", msr.getCnrStrongest());
		LogCnrScanList(WeFiHesConv.ToList(msr.getCnrList()));

		DecreaseIndent();
	}

	/**
	 * Writes a single 'quality: ' line, or nothing when quality is null.
	 */
	private static void LogNetQuality(NetQuality quality)
	{
		if(quality != null)
		{
			RestartLine("quality: ");
			AppendValue( "bw", quality.getBw());
			AppendValue( "latency", quality.getLatency());
			AppendValue( "signal", quality.getSignal());
			WriteLine();
		}
	}

	private static void LogCellData(CellData cellData)
	{
		if(cellData != null)
		{
			// The heading stands alone, and each cell field follows on its own line one level
			// deeper.
			RestartLine("cell Data:");
			WriteLine();
			IncreaseIndent();
			WriteValueLine( "apn ", cellData.getApn());
			WriteValueLine( "cell", cellData.getCellId());
			WriteValueLine( "lac ", cellData.getLac());
			WriteValueLine( "type", cellData.getNetworkType());
			WriteValueLine( "imsi", cellData.getImsi());
			DecreaseIndent();
		}
	}

	private static void LogCnrScanList(ArrayList<CnrScan> lst)
	{
		if(lst != null)
		{
			int size = lst.size();
			RestartLine("ap list: ");
			AppendValue("size", size);
			WriteLine();
			IncreaseIndent();
			// Entries are numbered from zero as 'ap i: ', and DoLogCnrScan finishes each such
			// line.
			for(int i = 0;i < size;i++)
			{
				CnrScan cnrScan = lst.get(i);
				RestartLine("ap ");
				lineSb.append(i).append(": ");
				if(cnrScan == null)
				{
					lineSb.append("null");
					WriteLine();
				}
				else
				{
					DoLogCnrScan(cnrScan);
				}
			}
			DecreaseIndent();
		}
	}

	/**
	 * Starts a line with the given label and a colon, then lets DoLogCnrScan add the pairs; a null
	 * scan writes nothing.
	 */
	private static void LogCnrScan(String name, CnrScan cnrScan)
	{
		if(cnrScan != null)
		{
			RestartLine(name);
			lineSb.append(": ");
			DoLogCnrScan(cnrScan);
		}
	}

	/**
	 * Precondition: RestartLine has already started the line. This appends cnr and bssid and
	 * writes the line.
	 */
	private static void DoLogCnrScan(CnrScan cnrScan)
	{
		AppendValue( "cnr", cnrScan.getCnr());
		AppendValueAsHex( "bssid", cnrScan.getBssid());
		WriteLine();
	}

	private static void LogEventReqList(ArrayList<EventReq> lst, BehaviorMgrItf behaviorMgr)
	{
		if(lst != null)
		{
			int size = lst.size();
			RestartLine("Events: ");
			AppendValue("size", size);
			WriteLine();

			IncreaseIndent();

			for(int i = 0;i < size;i++)
			{
				EventReq evnt = lst.get(i);
				RestartLine("event ");
				lineSb.append(i).append( ": ");
				if(evnt == null)
				{
					lineSb.append("null");
					WriteLine();
				}
				else
				{
					// The extra level affects only the time lines LogEventReq writes after the
					// entry line, because that line's indent was fixed when RestartLine ran. Those
					// time lines land two levels below the 'Events' heading.
					IncreaseIndent();
					LogEventReq(evnt, behaviorMgr);
					DecreaseIndent();
				}
			}
			DecreaseIndent();
		}
	}

	/**
	 * Finishes the caller's 'event i: ' line with type, version, cnu, duration, failure reason and
	 * SSID. It then writes the local and server event times on separate lines.
	 */
	private static void LogEventReq(EventReq evnt, BehaviorMgrItf behaviorMgr)
	{
		{
			String type = BehaveRecType(evnt.getRecType(), behaviorMgr);
			AppendValue( "type", type);
			AppendValue( "ver", evnt.getClVer());
			AppendValue( "cnu", evnt.getCnu());
			AppendDuration( "dur", evnt.getDuration());
			AppendValue( "fail", evnt.getFailReason());
			AppendValue( "ssid", evnt.getSsid());
			WriteLine();
		}
		RestartLine("  ");
		WriteTimeLine( "tlcl", evnt.getEvTmLcl());
		WriteTimeLine( "tsrv", evnt.getEvTmSrvr());
	}

	/**
	 * Formats a code as its number followed by the manager's name for it in parentheses, e.g. 3
	 * becomes '3(' + TRecTypeInteger2String(3) + ')'. A null behaviorMgr raises
	 * NullPointerException here.
	 */
	private static String BehaveRecType(int recType, BehaviorMgrItf behaviorMgr)
	{
		return recType + "(" + behaviorMgr.TRecTypeInteger2String(recType) + ")";
	}

	/**
	 * Same number-then-name format, using the manager's session-type names.
	 */
	private static String BehaveSessType(int sessType, BehaviorMgrItf behaviorMgr)
	{
		return sessType + "(" + behaviorMgr.TSessTypeInteger2String(sessType) + ")";
	}

	/**
	 * Same number-then-name format, using the manager's profile-status names.
	 */
	private static String BehaveProfileStatus(int profileStatus, BehaviorMgrItf behaviorMgr)
	{
		return profileStatus + "(" + behaviorMgr.TProfileStatusInteger2String(profileStatus) + ")";
	}


	private static void LogApResList(ArrayList<ApRes> lst)
	{
		if(lst != null)
		{
			int size = lst.size();
			RestartLine("AP list: ");
			AppendValue("size", size);
			WriteLine();
			IncreaseIndent();
			// AP results are numbered from zero, and LogApRes finishes each 'ap i: ' line.
			for(int i = 0;i < size;i++)
			{
				ApRes ap = lst.get(i);
				RestartLine("ap ");
				lineSb.append(i).append(": ");
				if(ap == null)
				{
					lineSb.append("null");
					WriteLine();
				}
				else
				{
					LogApRes(ap);
				}
			}
			DecreaseIndent();
		}
	}

	/**
	 * Finishes the caller's 'ap i: ' line with the check category, then writes each optional
	 * result section one level deeper.
	 */
	private static void LogApRes(ApRes ap)
	{
		AppendValue( "cat", ap.getCheckCategory());
		WriteLine();
		IncreaseIndent();
		{
			LogScanResInfo(ap.getScanRes());
			LogConnectivityRes(ap.getConnectivityRes());
			LogApCaptiveRes(ap.getCaptiveRes());
			LogWispInfoRes(ap.getWispInfoRes());
			LogAddressRes(ap.getAddressRes());
			LogPublicInfoRes(ap.getPublicInfo());
			LogGeneralInfoRes(ap.getGeneralInfoRes());
			LogLocationRes(ap.getLocationRes());
		}
		DecreaseIndent();
	}

	/**
	 * Writes 'commCache:max=n', then the partition list one level deeper.
	 */
	private static void LogCommCacheRes(CommCacheRes res)
	{
		if(res != null)
		{
			RestartLine("commCache:");
			AppendValue( "max", res.getMaxPartitions());
			WriteLine();

			IncreaseIndent();
			{
				ArrayList<ResPartition> lst = WeFiHesConv.ToList(res.getPartitionElemRes()); 
				LogResPartitionList(lst);
			}
			DecreaseIndent();
		}
	}

	private static void LogResPartitionList(ArrayList<ResPartition> lst)
	{
		if(lst != null)
		{
			int size = lst.size();
			RestartLine("list: ");
			AppendValue("size", size);
			WriteLine();
			IncreaseIndent();
			for(int i = 0;i < size;i++)
			{
				ResPartition part =  lst.get(i);
				RestartLine("part ");
				lineSb.append(i).append(": ");
				// A null entry and a filled entry both end at the single WriteLine after the
				// branch.
				if(part == null)
				{
					lineSb.append("null");
				}
				else
				{
					AppendValue( "pid", part.getPidName());
					AppendValue( "url", part.getUrl());
				}
				WriteLine();
			}
			DecreaseIndent();
		}
	}

	/**
	 * A heading line, then each address part on its own line. The names are padded to seven
	 * characters so the '=' signs line up.
	 */
	private static void LogAddressRes(AddressRes res)
	{
		if(res != null)
		{
			RestartLine("addr:");
			WriteLine();
			IncreaseIndent();
			WriteValueLine( "addr   ", res.getAddress());
			WriteValueLine( "city   ", res.getCity());
			WriteValueLine( "state  ", res.getState());
			WriteValueLine( "country", res.getCountry());
			DecreaseIndent();
		}
	}

	/**
	 * Each captive code becomes a short label with its number attached, or 'UNSUPPORTED VALUE(n)'
	 * when it matches no known constant.
	 */
	private static void LogApCaptiveRes(ApCaptiveRes res)
	{
		if(res != null)
		{
			RestartLine("captive: ");
			AppendValue( "service", ServiceTypeString(res.getServiceType()));;
			AppendValue( "login", LoginTypeString(res.getLoginType()));
			AppendValue( "pay", PayTypeString(res.getPayType()));
			AppendValue( "prot", ProtocolTypeString(res.getProtocolType()));
			WriteLine();
		}
	}

	/**
	 * Only 0 and 1 have labels here; any other value falls through to UnsupportedValue.
	 */
	private static String ServiceTypeString(int value)
	{
		return (value == 0) ? NameAndValue("none", value) :
			(value == 1) ? NameAndValue("cptv", value) :
				UnsupportedValue(value);
	}

	private static String LoginTypeString(int value)
	{
		// The constants are compared in turn, and the first match gives the label with the number
		// in parentheses.
		return (value == TCaptiveLoginType.CLT_ACCEPT_TERMS.FromEnumToInt()) ? NameAndValue("term", value) :
			(value == TCaptiveLoginType.CLT_CREDENTIALS.FromEnumToInt()) ? NameAndValue("cred", value) :
				(value == TCaptiveLoginType.CLT_FORM.FromEnumToInt()) ? NameAndValue("form", value) :
					(value == TCaptiveLoginType.CLT_UNKNOWN.FromEnumToInt()) ? NameAndValue("unkn", value) :

						UnsupportedValue(value);
	}
	private static String ProtocolTypeString(int value)
	{
		// Same first-match lookup, over the captive protocol constants.
		return (value == TCaptiveProtocolType.CPT_FORM.FromEnumToInt()) ? NameAndValue("form", value) :
			(value == TCaptiveProtocolType.CPT_UNKNOWN.FromEnumToInt()) ? NameAndValue("unkn", value) :
				(value == TCaptiveProtocolType.CPT_WISPR.FromEnumToInt()) ? NameAndValue("wspr", value) :
					UnsupportedValue(value);
	}
	private static String PayTypeString(int value)
	{
		// Same first-match lookup, over the captive payment constants.
		return (value == TCaptivePayType.PYT_FREE.FromEnumToInt()) ? NameAndValue("free", value) :
			(value == TCaptivePayType.PYT_MEMBERSHIP.FromEnumToInt()) ? NameAndValue("mshp", value) :
				(value == TCaptivePayType.PYT_PAID.FromEnumToInt()) ? NameAndValue("paid", value) :	
					(value == TCaptivePayType.PYT_UNKNOWN.FromEnumToInt()) ? NameAndValue("unkn", value) :	

						UnsupportedValue(value);
	}

	private static void LogConnectivityRes(ConnectivityRes res)
	{
		if(res != null)
		{
			// All connectivity results share one 'conn: ' line; the access code is shown with its
			// label.
			RestartLine("conn: ");
			AppendValue( "access", AccessString(res.getAccessibility()));
			AppendValue( "devs", res.getWifiDevConnected());
			AppendValue( "bw", res.getBw());
			AppendValue( "cl_addr", res.getClientIpAddr());
			AppendValue( "users", res.getConnectedUsers());
			AppendValue( "t_inet", res.getConnectTimeInet());
			AppendValue( "t_ip", res.getConnectTimeIp());
			AppendValue( "dns", res.getDns());
			AppendValue( "fresh", res.getFreshness());
			WriteLine();
		}
	}

	private static String AccessString(int value)
	{
		// Maps the accessibility code to inet, none or unkn with the number attached; any other
		// value is reported as unsupported.
		return (value == TInetAccess.INA_INTERNET_VERIFIED.FromEnumToInt()) ? NameAndValue("inet", value) :
			(value == TInetAccess.INA_NO_INTERNET.FromEnumToInt()) ? NameAndValue("none", value) :
				(value == TInetAccess.INA_NO_INTERNET.FromEnumToInt()) ? NameAndValue("none", value) :
					(value == TInetAccess.INA_UNKNOWN.FromEnumToInt()) ? NameAndValue("unkn", value) :
						UnsupportedValue(value);
	}

	private static String UnsupportedValue(int value)
	{
		// For example, 9 gives 'UNSUPPORTED VALUE(9)', so the raw code still shows in the log.
		return NameAndValue("UNSUPPORTED VALUE", value);
	}

	private static String NameAndValue(String name, int value)
	{
		// Builds 'name(value)', e.g. ("x", 2) gives "x(2)".
		StringBuilder sb = new StringBuilder(name);
		sb.append('(');
		sb.append(value);
		sb.append(')');
		return sb.toString();
	}

	private static void LogGeneralInfoRes(GeneralInfoRes res)
	{
		if(res != null)
		{
			// External IP and organization share one line; the URL goes on its own line below it.
			RestartLine("gen: ");
			AppendValue( "ex_ip", res.getExternalIp());
			AppendValue( "org", res.getOrganization());
			WriteLine();
			IncreaseIndent();
			WriteValueLine( "url", res.getUrl());
			DecreaseIndent();
		}
	}

	private static void LogLocationRes(LocationRes res)
	{
		if(res != null)
		{
			// Latitude, longitude, mapper cnu and map type share one 'loc: ' line.
			RestartLine("loc: ");
			AppendValue( "lat", res.getLat());
			AppendValue( "lng", res.getLongt());
			AppendValue( "cnu", res.getMapperCnu());
			AppendValue( "type", res.getMapType());
			WriteLine();
		}
	}

	private static void LogPublicInfoRes(PublicInfoRes res)
	{
		if(res != null)
		{
			// Category, name and description share one 'public: ' line; AppendValue leaves out any
			// null string.
			RestartLine("public: ");
			AppendValue( "cat", res.getCategory());
			AppendValue( "name", res.getName());
			AppendValue( "desc", res.getDescription());
			WfLog.Debug(mModule, ServerTalkerLog.lineSb);
		}
	}

	private static void LogScanResInfo(ScanResInfo res)
	{
		if(res != null)
		{
			// The bssid goes through AppendValueAsHex, so it is written in hex.
			RestartLine("scan: ");
			AppendValue( "cnr", res.getCnrId());
			AppendValue( "qual", res.getSystemQuality());
			AppendValueAsHex( "bssid", res.getBssid());
			WriteLine();
		}
	}

	private static void LogWispInfoRes(WispInfoRes res)
	{
		if(res != null)
		{
			RestartLine("wispr: ");
			AppendValue( "netId", res.getNetworkId());
			WriteLine();
		}
	}

	/**
	 * All OS fields go on one 'os: ' line.
	 */
	private static void LogOsInfo(OsInfoV10 osInfo)
	{
		if(osInfo != null)
		{
			RestartLine("os: ");
			AppendValue("os", osInfo.getOsCode());
			AppendValue("maj", osInfo.getOsMaj());
			AppendValue("min", osInfo.getOsMin());
			AppendValue("build", osInfo.getOsBuild());
			AppendValue("rev", osInfo.getOsRev());
			AppendValue("sp", osInfo.getOsSp());
			AppendValue("lang", osInfo.getLanguage());
			AppendValue("edit", osInfo.getOsEdit());
			WriteLine();
		}
	}

	private static void LogOneTouchList(ArrayList<OneTouchBtnData> lst)
	{
		if(lst != null)
		{
			int size = lst.size();
			RestartLine("OneTouchList: ");
			AppendValue("size", size);
			WriteLine();
			IncreaseIndent();
			// Each button gets a 'btn i: index=n' line, followed by its name, image, link and
			// parameter-file lines one level deeper.
			for(int i= 0;i < size;i++)
			{
				OneTouchBtnData btn = lst.get(i);
				RestartLine("btn ");
				lineSb.append(i).append(": ");
				if(btn == null)
				{
					lineSb.append("null");
					WfLog.Debug(mModule, ServerTalkerLog.lineSb);
				}
				else
				{
					AppendValue( "index", btn.getIndex());
					WriteLine();
					IncreaseIndent();
					WriteValueLine( "name", btn.getLinkName());
					WriteValueLine( "image", btn.getImageFileName());
					WriteValueLine( "link", btn.getLinkData());
					WriteValueLine( "prm", btn.getPrmFileName());
					DecreaseIndent();
				}
			}
			DecreaseIndent();
		}
	}

	private static void LogCmpgn(Cmpgn campaign)
	{
		if(campaign != null)
		{
			// Short campaign fields share one line; the cookie and referring URL each get their
			// own line below it.
			RestartLine("cmpgn: ");
			AppendValue( "ch", campaign.getChannel());
			AppendValue( "cre", campaign.getCreative());
			AppendValue( "ddate", campaign.getDownloadDate());
			AppendValue( "id", campaign.getId());
			AppendValue( "key", campaign.getKeyword());
			AppendValue( "land", campaign.getLandPage());
			WriteLine();
			IncreaseIndent();
			WriteValueLine( "cookie", campaign.getCookie());
			WriteValueLine( "url", campaign.getReferringUrl());
			DecreaseIndent();
		}
	}

	private static void LogPcNetwork(PcNetwork pcNet)
	{
		if(pcNet != null)
		{
			// The PC network settings (intervals, spot limit, retries, timeout) go on one 'pc: '
			// line.
			RestartLine("pc: ");
			AppendValue( "scan", pcNet.getScanInterval());
			AppendValue( "tplgy", pcNet.getTplgyInterval());
			AppendValue( "spots", pcNet.getMaxTplgySpots());
			AppendValue( "retry", pcNet.getPktRetry());
			AppendValue( "tout", pcNet.getPktTimeout());
			WriteLine();
		}
	}

	private static void LogMobileNetwork(MobileNetwork mobNet)
	{
		if(mobNet != null)
		{
			// The mobile network settings go on one 'mob: ' line.
			RestartLine("mob: ");
			AppendValue( "scan", mobNet.getBgScan());
			AppendValue( "trans", mobNet.getTransTimeout());
			AppendValue( "spots", mobNet.getMaxTplgySpots());
			AppendValue( "retry", mobNet.getPktRetry());
			AppendValue( "tout", mobNet.getPktTimeout());
			WriteLine();
		}
	}


	private static void LogVerSite(ArrayList<VerSite> verSites)
	{
		if(verSites != null)
		{
			int num = verSites.size();
			{
				// Sites are numbered from 1 here. Each 'Site n: ' header stands alone, with the
				// site's fields one level deeper.
				RestartLine("Sites: num=");
				lineSb.append(num);
				WriteLine();
			}
			IncreaseIndent();
			for(int i = 0;i < num;i++)
			{
				RestartLine("Site ");
				lineSb.append(i+1).append( ": ");
				VerSite site = verSites.get(i);
				if(site == null)
				{
					lineSb.append("null");
					WriteLine();
				}
				else
				{
					WriteLine();
					IncreaseIndent();
					LogOneVerSite(site);
					DecreaseIndent();
				}
			}
			DecreaseIndent();
		}
	}
	/**
	 * Writes the name, URL, path and header name and value with padded names. The body is shown as
	 * text only when every byte is printable ASCII.
	 */
	private static void LogOneVerSite(VerSite site)
	{
		if(site != null)
		{
			WriteValueLine( "name  ", site.getName());
			WriteValueLine( "url   ", site.getUrl());
			WriteValueLine( "path  ", site.getPath());
			WriteValueLine( "hname ", site.getHdrName());
			WriteValueLine( "hval  ", site.getHdrValue());

			byte body[] = site.getBody();
			if(body != null)
			{
				boolean isBinary =false;
				StringBuilder bodyString = new StringBuilder("");
				for(byte c : body)
				{
					// Bytes 32 to 126 are printable ASCII. Any other byte marks the body as
					// binary, though the loop still runs to the end.
					if(c >= 32 && c<=126)
						bodyString.append((char)c);
					else
						isBinary = true;
				}
				int len = body.length;
				// A single non-printable byte discards the text built so far: a body of 'O', 'K'
				// and a newline logs 'Binary data, length = 3'. An empty body passes the test and
				// logs an empty value.
				if(isBinary)
				{
					bodyString.setLength(0);
					bodyString.append( "Binary data, length = ").append(len);
				}
				WriteValueLine( "body  ", bodyString.toString());
			}
		}
	}
	private static void LogLog(Log log)
	{
		if(log != null)
		{
			// File size and server time share one 'log: ' line.
			RestartLine("log: ");
			AppendValue( "fileSize", log.getFileSize());
			AppendValue( "time", log.getServerTime());
			WriteLine();
		}
	}
	private static void LogUpdate(Update update)
	{
		if(update != null)
		{
			// Size, version and flags share one line; the title, description and download location
			// follow on separate lines.
			RestartLine("update: ");
			AppendValue("kb", update.getKbytes());
			AppendValue("ver", update.getWefiVer());
			AppendValue("flags", update.getFlags());
			WriteLine();
			IncreaseIndent();
			WriteValueLine("title", update.getTitle());
			WriteValueLine("desc ", update.getDescr());
			WriteValueLine("host ", update.getHost());
			WriteValueLine("port ", update.getPort());
			WriteValueLine("path ", update.getPath());
			DecreaseIndent();
		}
	}

	private static void LogTopologyGeneralReq(GeneralReq req)
	{
		if(req != null)
		{
			// Writes the isLan flag on one 'general: ' line.
			RestartLine("general: ");
			AppendValue("isLan", req.getIsLan());
			WriteLine();
		}
	}

	private static void LogCommCacheReq(CommCacheReq req)
	{
		if(req != null)
		{
			// The error and the partition count share the heading line. If the partition list is
			// null, the heading is written with the error only.
			RestartLine("CommCache: ");
			AppendValue("error", req.getError());
			ArrayList<ReqPartition> lst =  WeFiHesConv.ToList(req.getPartitionElemReq()); 
			if(lst != null)
			{
				int num = lst.size();
				{
					AppendValue("num", num);
					WriteLine();
				}
				int i = 0;
				IncreaseIndent();
				for(int j = 0;j < num;j++) 
				{
					ReqPartition part = lst.get(j);
					RestartLine("Part ");
					// i stays 0, so parts are numbered from 1: the first line is 'Part 1: '.
					lineSb.append(i+j+1).append( ": ");
					if(part == null)
					{
						lineSb.append(" null");
					}
					else
					{
						AppendValue("err", part.getErrIndication());
						AppendValue("time", part.getTimeStamp());
						AppendValue("name", part.getPidName());
					}
					WriteLine();
				}
				DecreaseIndent();
			}
			else
			{
				WriteLine();
			}
		}
	}

	private static void LogApList(ArrayList<ApReq> apList)
	{
		if(apList != null)
		{
			// Writes the AP count, then one header line per AP, followed by that AP's request
			// sections one level deeper.
			RestartLine("ap list: num=");
			lineSb.append(apList.size());
			WriteLine();
			IncreaseIndent();
			for(int i = 0, size = apList.size();i < size;i++)
			{
				ApReq apReq = apList.get(i);
				RestartLine("ap ");
				// Indexes 0 to 9 get a leading space so 'ap  9:' lines up with 'ap 10:'; from 100
				// on the column widens.
				if(i < 10)
					lineSb.append(' ');
				lineSb.append(i).append(":");
				if(apReq == null)
				{
					lineSb.append(" null");
					WriteLine();
				}
				else
				{
					WriteLine();
					IncreaseIndent();
					{
						LogScanReqInfo(apReq.getScanReq());
						LogConnectivityReq(apReq.getConnectivityReq());
						LogCaptiveReq(apReq.getCaptiveReq());
						LogWispInfoReq(apReq.getWispInfoReq());
						LogAddressReq(apReq.getAddressReq());
						LogGeneralInfoReq(apReq.getGeneralInfoReq());
						LogLocationReq(apReq.getLocationReq());
						LogPublicInfoReq(apReq.getPublicInfoReq());
					}
					DecreaseIndent();
				}
			}
			DecreaseIndent();
		}
	}

	private static void LogAddressReq(AddressReq req)
	{
		if(req != null)
		{
			RestartLine("addr:");
			WriteLine();
			IncreaseIndent();
			WriteValueLine( "addr   ", req.getAddress());
			WriteValueLine( "city   ", req.getCity());
			WriteValueLine( "state  ", req.getState());
			WriteValueLine( "country", req.getCountry());
			DecreaseIndent();
		}
	}

	private static void LogCaptiveReq(CaptiveReq req)
	{
		if(req != null)
		{
			// Captive codes share one 'cptv: ' line; the redirect domain and parameter each get
			// their own line below it.
			RestartLine("cptv: ");
			AppendValue( "service", ServiceTypeString(req.getServiceType()));
			AppendValue( "login", LoginTypeString(req.getLoginType()));
			AppendValue( "pay", PayTypeString(req.getPayType()));
			AppendValue( "prot", ProtocolTypeString(req.getProtocolType()));
			WriteLine();
			IncreaseIndent();
			WriteValueLine( "dom", req.getRedirectlinkDomain());
			WriteValueLine( "prm", req.getRedirectlinkParam());
			DecreaseIndent();
		}
	}

	private static void LogConnectivityReq(ConnectivityReq req)
	{
		if(req != null)
		{
			RestartLine("conn: ");
			// The accessibility code is written with its label; the connection flag, client
			// address and DNS follow on the same line.
			AppendValue( "access", AccessString(req.getAccessibility()));
			AppendValue( "connected", req.getIsConnected());
			AppendValue( "addr", req.getClientIpAddr());
			AppendValue( "dns", req.getDns());
			WriteLine();
		}
	}

	private static void LogGeneralInfoReq(GeneralInfoReq req)
	{
		if(req != null)
		{
			// Writes only the organization, on one 'gen: ' line.
			RestartLine("gen: ");
			AppendValue( "org", req.getOrganization());
			WriteLine();
		}
	}

	private static void LogLocationReq(LocationReq req)
	{
		if(req != null)
		{
			RestartLine("loc: ");
			// Coordinates, map error flag and map type share one 'loc: ' line.
			AppendValue( "lat", req.getLat());
			AppendValue( "lng", req.getLongt());
			AppendValue( "err", req.getMapErrorFlag());
			AppendValue( "type", req.getMapType());
			WriteLine();
		}
	}

	private static void LogPublicInfoReq(PublicInfoReq req)
	{
		if(req != null)
		{
			// Info type and category share the 'pub: ' line; the title and description go on their
			// own lines below it.
			RestartLine("pub: ");
			AppendValue( "info", req.getInfoType());
			AppendValue( "cat", req.getCategory());
			WriteLine();
			IncreaseIndent();
			WriteValueLine( "title", req.getTitle());
			WriteValueLine( "descr", req.getDescription());
			DecreaseIndent();
		}
	}

	private static void LogScanReqInfo(ScanReqInfo req)
	{
		if(req != null)
		{
			RestartLine("scan: ");
			AppendValueAsHex("bssid", req.getBssid());
			AppendValue(",type", ApTypeString(req.getApType()));
			AppendValue(",enc", EncTypeString(req.getEncType()));
			AppendValue(",rssi", req.getRssi());
			AppendValue(",mCnr", req.getCnrId());
			// AppendValueAsString adds no separator of its own and does not touch numValueInLine,
			// so the comma at the start of the name is the separator.
			AppendValueAsString(",ssid", req.getSsid());

			WriteLine();
		}
	}
	private static String ApTypeString(int value)
	{
		// Maps the beacon type to adhoc, infra or unkwn with the number attached; any other value
		// is unsupported.
		return (value == TBeaconType.WF_BEACON_AD_HOC.FromEnumToInt()) ? NameAndValue("adhoc", value) :
			(value == TBeaconType.WF_BEACON_INFRASTRUCTRE.FromEnumToInt()) ? NameAndValue("infra", value) :
				(value == TBeaconType.WF_BEACON_UNKNOWN.FromEnumToInt()) ? NameAndValue("unkwn", value) :
					UnsupportedValue(value);
	}
	private static String EncTypeString(int value)
	{
		// Maps the encryption mode to pln, unk, wep, wpa or wpa2 with the number attached; any
		// other value is unsupported.
		return (value == TEncMode.ENC_NONE.FromEnumToInt()) ? NameAndValue("pln", value) :
			(value == TEncMode.ENC_UNKNOWN.FromEnumToInt()) ? NameAndValue("unk", value) :
				(value == TEncMode.ENC_WEP.FromEnumToInt()) ? NameAndValue("wep", value) :
					(value == TEncMode.ENC_WPA.FromEnumToInt()) ? NameAndValue("wpa", value) :
						(value == TEncMode.ENC_WPA2.FromEnumToInt()) ? NameAndValue("wpa2", value) :
							UnsupportedValue(value);
	}

	private static void LogWispInfoReq(WispInfoReq req)
	{
		if(req != null)
		{
			// Proxy goes on the heading line; the network id and the login, logoff, location and
			// abort entries each get an aligned line below it.
			RestartLine("wispr: ");
			AppendValue( "proxy", req.getProxy());
			WriteLine();
			IncreaseIndent();
			WriteValueLine( "id    ", req.getNetworkId());
			WriteValueLine( "login ", req.getLoginUrl());
			WriteValueLine( "logoff", req.getLogOffUrl());
			WriteValueLine( "loc   ", req.getLocName());
			WriteValueLine( "abort ", req.getAbortLoginUrl());
			DecreaseIndent();
		}
	}

	//===========================================================
	//                  LOW LEVEL I/O FUNCTIONS
	//===========================================================
	//
	private static StringBuilder AppendName(String name)
	{
		// The post-increment tests the old count, so only the first pair on a line skips the
		// comma. After RestartLine("x: "), pairs a, b and c give 'x: a=1,b=2,c=3'.
		if (numValueInLine++ > 0)
			lineSb.append(',');

		lineSb.append(name).append("=");
		return ServerTalkerLog.lineSb;
	}
	private static void AppendValue(String name, String value)
	{
		// A null string writes neither name nor value, so it also does not count toward the comma
		// logic.
		if(value != null)
			AppendName(name).append(value);
	}

	private static void AppendValue(String name, byte value)
	{
		// The numeric overloads always write their pair, since primitives cannot be null.
		AppendName(name).append(value);
	}

	private static void AppendValue(String name, short value)
	{
		AppendName(name).append(value);
	}

	private static void AppendValue(String name, int value)
	{
		AppendName(name).append(value);
	}

	private static void AppendValue(String name, long value)
	{
		AppendName(name).append(value);
	}

	private static void AppendValueAsHex(String name, long value)
	{
		// Hex without leading zeros: 255 prints as 'ff', and a negative value prints all 16 digits
		// of its two's-complement form.
		AppendName(name).append(Long.toHexString(value));
	}

	/**
	 * Writes the raw value, then the factory's formatted string in parentheses if a factory can be
	 * obtained. If GetFactory throws, only the raw number remains on the line.
	 */
	private static void AppendTime(String name, long value)
	{
		AppendValue(name, value);
		if (mTimeFactory == null)
		{
			try {
				mTimeFactory = TimeGlobals.GetFactory();
			} catch (WfException e) {
				return;
			}
		}
		lineSb.append('(');
		lineSb.append(mTimeFactory.TimeString(value));
		lineSb.append(')');
	}

	/**
	 * Treats the value as milliseconds and appends a readable form after the raw number. Zero or
	 * negative values show '(N/A)', and a year counts as 365 days.
	 */
	private static void AppendDuration(String name, long value)
	{
		AppendValue(name, value);
		if (value <= 0)
			lineSb.append("(N/A)");
		else
		{
			lineSb.append('(');
			if (value < 0)
			{
				lineSb.append('-');
				value = -value;
			}
			long milliPerSecond = 1000L;
			long milliPerMinute = 60 * milliPerSecond;
			long milliPerHour = 60 * milliPerMinute;
			long milliPerDay = 24 * milliPerHour;
			long milliPerYear = 365 * milliPerDay;

			// Each unit is the remainder left after the next larger unit. For 3723004 that gives 0
			// years, 0 days, 1 hour, 2 minutes, 3 seconds and 4 ms.
			long years = value / milliPerYear;
			long days = (value % milliPerYear) / milliPerDay;
			long hours = (value % milliPerDay) / milliPerHour;
			long minutes = (value % milliPerHour) / milliPerMinute;
			long seconds = (value % milliPerMinute) / milliPerSecond;
			long milli = (value % milliPerSecond);

			// added records that a larger unit has already been printed, so later units are
			// zero-padded to two digits only after one. 3723004 prints '1:02:03.004', while 1500
			// prints '1.500'.
			boolean added = false;
			if (years > 0)
			{
				lineSb.append(years).append(" years, ");
				added = true;
			}

			// Days are printed whenever years are, even when zero; 90061001 gives '1 days and
			// 01:01:01.001'.
			if ((years > 0) || (days > 0))
			{
				lineSb.append(days).append(" days and ");
				added = true;
			}

			// Hours and minutes are left out when zero, so exactly one day (86400000) prints '1
			// days and 00.000'.
			if (hours > 0)
			{
				if ((hours < 10) && added)
					lineSb.append('0');

				lineSb.append(hours).append(":");
				added = true;
			}
			if (minutes > 0)
			{
				if ((minutes < 10) && added)
					lineSb.append('0');

				lineSb.append(minutes).append(":");
				added = true;
			}

			if ((seconds < 10) && added)
				lineSb.append('0');

			lineSb.append(seconds).append('.');

			// Milliseconds are padded to three digits: 4 becomes '004' and 45 becomes '045'.
			if (milli < 100)
				lineSb.append('0');
			if (milli < 10)
				lineSb.append('0');

			lineSb.append(milli);

			lineSb.append(')');
		}
	}

	private static void AppendValue(String name, double value)
	{
		// Uses StringBuilder's default double formatting, e.g. 1.5 prints as '1.5'.
		AppendName(name).append(value);
	}

	/**
	 * Writes each byte as two lowercase hex digits joined by colons, then removes the trailing
	 * colon, so {0x0a, 0xff} gives '0a:ff'. With an empty array, that deletion removes the '='
	 * after the name instead.
	 */
	private static void AppendValueAsHex(String name, byte value[])
	{
		if(value != null)
		{
			AppendName(name);
			for(byte b : value)
			{
				// Masking with 0xFF turns negative bytes into 128 to 255, so each prints as two
				// digits rather than as a sign-extended int.
				int x = b & 0xFF;
				if(x < 0x10)
					lineSb.append('0');
				lineSb.append(Integer.toHexString(x));
				lineSb.append(':');
			}
			lineSb.deleteCharAt(lineSb.length()-1);
		}
	}

	/**
	 * Writes name=value with printable bytes as characters and other bytes as '<n>', where n is
	 * the unsigned byte value. The bytes 'A', 10 and -1 give 'A<10><255>'.
	 */
	private static void AppendValueAsString(String name, byte value[])
	{
		if(value != null)
		{
			lineSb.append(name).append( "=");
			for(byte b : value)
			{
				char c = (char)b;
				// Casting a byte to char keeps the sign extension, so negative bytes become chars
				// above 0xFF00 and fail this test. The bytes shown as characters are therefore 32
				// to 127.
				if((c >= 32) && (c <= 176))
				{
					lineSb.append(c);
				}
				else
				{
					int asciiCode = c & 0xFF;
					lineSb.append("<").append(asciiCode).append(">");
				}
			}
		}
	}

	/**
	 * Writes 'name = value' as its own line at the current indent; a null value writes nothing,
	 * while the numeric overloads below always write.
	 */
	private static void WriteValueLine(String name, String value)
	{
		if(value != null)
		{
			RestartLine("");
			lineSb.append(name).append(" = ").append(value);
			WriteLine();
		}
	}

	private static void WriteValueLine(String name, int value)
	{
		RestartLine("");
		lineSb.append(name).append(" = ").append(value);
		WriteLine();
	}

	private static void WriteValueLine(String name, long value)
	{
		RestartLine("");
		lineSb.append(name).append( " = ").append(value);
		WriteLine();
	}

	private static void WriteTimeLine(String name, long value)
	{
		// Starts a fresh line holding only the time pair and its formatted form.
		RestartLine("");
		AppendTime(name, value);
		WriteLine();
	}


	/**
	 * Every request logs a '[Head] ' line first, carrying the session id, or 'null' when the
	 * request itself is null.
	 */
	private static void WriteRequestLogLine(RequestV10 request)
	{
		RestartLine("[Head] ");
		if(request == null )
		{
			lineSb.append("null");

		}
		else
		{
			AppendValue( "session", request.getSessionId());
		}
		WriteLine();
	}

	/**
	 * Every response logs a '[Head] ' line carrying the session id and error, or 'null' when the
	 * response is null.
	 */
	private static void WriteResponseLogLine(ResponseV10 response)
	{
		RestartLine("[Head] ");
		if(response == null )
		{
			lineSb.append("null");
		}
		else
		{
			AppendValue("session", response.getSessionId());
			AppendValue("error", response.getError());
		}
		WriteLine();
	}

	/**
	 * Discards the previous line, resets the comma counter and starts the new line with the indent
	 * and the given prefix; every line-building sequence begins here.
	 */
	private static void RestartLine(String init)
	{
		ServerTalkerLog.numValueInLine = 0;
		ServerTalkerLog.lineSb.setLength(0);
		ServerTalkerLog.lineSb.append(ServerTalkerLog.indent);
		ServerTalkerLog.lineSb.append(init);
	}


	private static void ZeroIndent()
	{
		ServerTalkerLog.indent.setLength(0);
	}

	/**
	 * Each nested section adds one space and removes it with DecreaseIndent when done.
	 */
	private static void IncreaseIndent()
	{
		ServerTalkerLog.indent.append(' ');
	}

	private static void DecreaseIndent()
	{
		// Decreasing at zero length is a no-op, so an extra call cannot leave the indent negative.
		int len = ServerTalkerLog.indent.length();
		if(len > 0)
			ServerTalkerLog.indent.setLength(len-1);
	}

	private static void WriteLine(String line)
	{
		// Writes a line consisting only of the indent and the given text.
		RestartLine(line);
		WriteLine();
	}
	private static void WriteLine()
	{
		// An empty builder happens only when the indent and prefix are both empty and nothing was
		// appended; such a line is not emitted. The builder is not cleared afterwards.
		if(ServerTalkerLog.lineSb.length() != 0)
		{
			WfLog.Debug(mModule, ServerTalkerLog.lineSb);
			if (mDoMonitor )
				WfLog.MonNormal(mModule, ServerTalkerLog.lineSb);
		}
	}
	private static void MonitorAllLines(boolean doMonitor)
	{
		// Called in pairs by the behavior overloads, true before their first line and false after
		// their last.
		mDoMonitor = doMonitor;
	}
}
