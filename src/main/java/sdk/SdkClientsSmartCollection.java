/*
 * Registry of SDK clients, grouped first by their identity's level flags and then by a unique id
 * stamped at registration. Registration, removal, broadcast and the Internet count share one lock,
 * while getClient and executeDirectAction read without it. A client whose callback throws
 * RemoteException is treated as dead and removed, for both direct actions and broadcasts. Callers
 * learn the client's id through the WeFiSdkClientIdentity they pass in, which is changed in place,
 * and must keep it to address the client later.
 */
package sdk;

import android.os.RemoteException;
import android.os.SystemClock;

import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdk3rdPartyVersion;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;
import com.bratenor.sdk.util.SdkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import logic.LoggerWrapper;

import util.LogSection;

public class SdkClientsSmartCollection {
	public static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.SDK);

	/**
	 * Maps level flags to that group's clients; a group is created on its first registration and
	 * is not removed when it becomes empty.
	 */
	private HashMap<Integer,SdkClientsMap> m_clientsMap;
	private Object m_lockObject;
	
	public SdkClientsSmartCollection() {
		m_clientsMap = new HashMap<Integer,SdkClientsMap>();
		m_lockObject = new Object();
	}
	
	public void addCallback(IWeFiClientCallback callback,WeFiSdkClientIdentity clntId,
										SdkCertificateInfo certInf, WeFiSdkClientVersion clntVer, WeFiSdk3rdPartyVersion otherVer) {
		SdkClient newClnt = new SdkClient(callback, certInf, clntVer, otherVer); 
		addCallback(clntId,newClnt);		
	}

	public void addCallback(WeFiSdkClientIdentity clntId,SdkClient clnt) {
		if (clntId == null) { 
			LOG.e("clntId given null inside addCallback! aborting...");
			return; 
		}

		SdkClient generated;
		
		synchronized(m_lockObject) {
			// generate client ID from the elapsed realtime
			generated = clnt;
			// Overwrites the caller's identity with the current elapsed realtime in milliseconds;
			// that value becomes the key in the group map.
			clntId.setUniqueId(new Long(SystemClock.elapsedRealtime()));
			
			if (!m_clientsMap.containsKey(clntId.levelFlags())) { 
				m_clientsMap.put(clntId.levelFlags(), new SdkClientsMap()); 
			}
			// adding client
			m_clientsMap.get(clntId.levelFlags()).put(clntId.uniqueId(), generated);
		}
	}

	public void executeDirectAction(WeFiSdkClientIdentity clntId,SdkAction action) {
		try {
			String clientIdString = "null";
			if (clntId != null) {
				clientIdString = clntId.toString();
			}
			SdkClient clnt = getClient(clntId);
			
			IWeFiClientCallback callback = null;
			if (clnt != null && clnt.callback() != null) {
				callback = clnt.callback(); 
			}
			
			// A missing client and a missing callback are handled the same way here; if the action
			// accepts null, it still runs with null.
			if(callback == null && !action.nullCallbackAllowed()) {
				LOG.e("executeDirectAction: execution not allowed! nullCallbackAllowed=", action.nullCallbackAllowed(), 
						", SdkClient=null or callback=null, action=", action.getClass().getName(), ", ClientId=", clientIdString);
			} else {
				action.activate(callback);
			}
		} catch (RemoteException e) {
			SdkLog.Log("Client is dead - removing it: " + clntId.toString());
			removeClient(clntId);
		}
	}

	public void broadcast(SdkAction action,WeFiCallbackBitFlags method) {
		synchronized(m_lockObject) {
			Set<Integer> keys = m_clientsMap.keySet();
			
			for(Integer k : keys) {
				// Selects groups that share any bit with the method: group 6 (binary 110) with
				// method value 2 gives 2, so it gets the action, while group 1 gives 0 and is
				// skipped.
				if((k & method.getValue())>0) {
					SdkClientsMap matchingClnts = m_clientsMap.get(k);
					ArrayList<Long> deadClnts = matchingClnts.broadcast(action);
					
					// One identity object is reused for every dead id in this group, since
					// removeClient reads only its level flags and unique id.
					WeFiSdkClientIdentity clntId = new WeFiSdkClientIdentity(k);
					for(Long uniqueId : deadClnts)
					{
						clntId.setUniqueId(uniqueId);
						// Removal happens only after the group's broadcast has returned, so the
						// inner map is not changed while it is iterated; removeClient re-enters
						// the same lock, which Java monitors allow.
						removeClient(clntId);
					}
				}
			}
		}
	}

	public SdkClient getClient(WeFiSdkClientIdentity clntId) {
		SdkClient clnt;
		
		if (clntId != null) {
			LOG.i("getClient: clntId=", clntId.toString());
		} else {
			LOG.i("getClient: clntId=null!");
		}
		
		// Returns null unless both parts of the identity are set and the level group exists.
		if (clntId == null || clntId.levelFlags() == null || clntId.uniqueId() == null || 
				!m_clientsMap.containsKey(clntId.levelFlags())) {
			clnt = null;
			LOG.i("getClient: returning null");
		} else {
			LOG.i("getClient: found levelFlags");
			SdkClientsMap clntMap = m_clientsMap.get(clntId.levelFlags());
			clnt = clntMap.get(clntId.uniqueId());
			if (clnt != null) {
				LOG.i("getClient: found uniqueId");
			} else {
				LOG.i("getClient: didn't find uniqueId");
			}
		}
		
		return clnt;
	}
	
	public void setRequiredInternet(WeFiSdkClientIdentity clntId, boolean requiresInet) {
		SdkClient clnt = getClient(clntId);
		// Writes the flag only when the value actually changes.
		if ((clnt != null)&&(clnt.requiresInternet() != requiresInet)) { clnt.setRequiresInternet(requiresInet); }
	}
	
	public SdkClient removeClient(WeFiSdkClientIdentity clntId) {
		SdkClient removedClnt = null;
		
		synchronized(m_lockObject) {
			// An unknown group or id leaves the maps untouched, and the method returns null.
			if (m_clientsMap.containsKey(clntId.levelFlags())) {
				SdkClientsMap clntMap = m_clientsMap.get(clntId.levelFlags());
				
				if (clntMap.containsKey(clntId.uniqueId())) {
					removedClnt = clntMap.remove(clntId.uniqueId());
				}
			}
		}
		
		return removedClnt;
	}
	
	// checks every client in collection for existence of InternetRequiring flag
	public int numOfInetRequiring() {
		int count=0;
		
		// The lock is held for the whole scan, so registrations and removals cannot change the
		// maps partway through the count.
		synchronized(m_lockObject) {
			Set<Integer> keys = m_clientsMap.keySet();
			
			for(Integer k : keys) {
				SdkClientsMap sdkMap = m_clientsMap.get(k);
				Set<Long> sdkKeys = sdkMap.keySet();
				
				for(Long sdkK : sdkKeys) {
					SdkClient clnt = sdkMap.get(sdkK);
					if (clnt.requiresInternet()) { count++; }
				}
			}
		}
		
		return count;
	}
	
	/**
	 * Counts level groups, not clients, and groups that have been emptied still count.
	 */
	public int size() { return m_clientsMap.size(); }
}
