/*
 * Callbacks an observer receives during a server talk. They report progress, values the server
 * hands back (session id, latency host, bandwidth URL, campaign requests, scan intervals in
 * minutes, logging settings and update offers), the connect outcome and the overall result.
 */
package com.bratenor.srvr;

import com.bratenor.types.hes.TUpdateImportance;

public interface ServerTalkerObserverItf
{
	  void ServerTalker_OnProgress (TServerTalkerProgress Progress);
	  void ServerTalker_OnNewSessionId (String SessionId);
	  void ServerTalker_OnLatencyHost (String Latency);
	  void ServerTalker_OnBandwidthUrl (String BandwidthUrl);
	  void ServerTalker_OnCommercialRequest (String CampaignId, boolean Active);
	  void ServerTalker_OnBackgroundScanInterval (int Minutes);
	  void ServerTalker_OnScanInterval (int Minutes);
	  void ServerTalker_OnLogConfig (int Level, long Destinations);
	  void ServerTalker_OnUpdate (TUpdateImportance Application, long Version,
	                                       String Url,
	                                       String DownloadFile, int Attempts, String UpdateText);  
	  void ServerTalker_OnConnectResult (boolean TopologyReceived, long TopologySequenceNumber, long RetryIn);
	  void ServerTalker_OnFinalResult (TServerTalkerResult Res);
}
