/*
 * Registers a new SDK client. When run it checks, in order, that the EULA is accepted and that the
 * key is valid for the client's level flags; either failure replies at once with that result, a
 * null client id and no state. On success it wraps the supplied callback in a new SdkClient, adds
 * it to the client collection under the client id, and replies OK with the id and current state.
 * The reply goes through the extended or basic init callback depending on a bit in the client's
 * level flags.
 */
package sdk.action;

import android.os.RemoteException;

import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiResults;
import com.bratenor.sdk.common.WeFiSdk3rdPartyVersion;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;

import logic.UpgradeManager;

import sdk.SdkCertificateInfo;
import sdk.SdkClient;
import sdk.SdkEventsHandler;

public class initAction extends SdkDirectRunnable
{
	private WeFiSdkClientVersion m_clntVer;
	private WeFiSdk3rdPartyVersion m_otherVer;
	/**
	 * Kept separately because activate expects its own callback argument to be null; sendReply
	 * only ever answers through this one.
	 */
	private IWeFiClientCallback m_callbackToAdd; 
	private String m_key;
	
	public initAction( IWeFiClientCallback callback, WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr, 
			String key,WeFiSdkClientVersion clntVer,WeFiSdk3rdPartyVersion otherVer  )
	{
		super( clntId, sdkEvntsHndlr );
		m_callbackToAdd = callback;
		m_key = key;
		m_clntVer = clntVer;
		m_otherVer = otherVer;
		// Calls toString on both versions, so a null version throws here.
		LOG.i("initAction Ctor finished: key=", key, " clntVer=", m_clntVer.toString(), 
			" otherVer=", m_otherVer.toString() );
	}
	
	private boolean wantsExtendedStateCallback()
	{
		boolean wants = false;
		
		// If levelFlags were 6 and the flag value 4, the AND gives 4, above zero, so the extended
		// reply is chosen.
		if ((m_clntId.levelFlags().intValue() & WeFiCallbackBitFlags.onInitReplyExtended.getValue()) > 0)
		{
			wants = true;
		}
		
		return wants;
	}
	
	private void sendReply(WeFiSdkClientIdentity clntId, WeFiResults wefiRes, boolean sendState) throws RemoteException {
		
		WeFiBasicState wefiState = null;
		
		if (wantsExtendedStateCallback())
		{				
			if(sendState) {
				wefiState = state();
			} 
			// The cast holds since the value is either null or what state() returned.
			m_callbackToAdd.onInitReplyExtended(clntId, wefiRes, (WeFiExtendedState)wefiState);
		}
		else
		{								
			if(sendState) {
				wefiState = state();
			} 
			m_callbackToAdd.onInitReplyBasic(clntId, wefiRes, wefiState);
		}
	}
	
	@Override
	public void activate( IWeFiClientCallback callback) throws RemoteException 
	{
		SdkCertificateInfo certInf;
		SdkClient newClnt;
		
		if (callback != null)
		{
			LOG.e("initAction got a none null callback on activate - this must be a mistake!");
		}

		LOG.i("initAction: Checking EULA state");		
		boolean awaitingEula = UpgradeManager.getInstance().awaitingEula();
		if (awaitingEula) 
		{
			LOG.w("EULA not accepted yet");
			sendReply(null, WeFiResults.EULA_NOT_ACCEPTED, false);
			return;
		}
		
		LOG.i("initAction: Validating key");
		certInf = new SdkCertificateInfo(m_key);
		WeFiResults keyRes = certInf.isValid(m_clntId.levelFlags());
		if (keyRes != WeFiResults.OK)
		{
			LOG.w("initAction: invalid key: ",keyRes);
			sendReply(null, keyRes, false);
			return;
		}
		
		LOG.i("initAction: Creating new client instance");
		newClnt = new SdkClient( m_callbackToAdd, certInf, m_clntVer, m_otherVer );
			
		LOG.i("initAction: Adding callback");
		clntsColl().addCallback( m_clntId, newClnt );
		LOG.d("initAction: added new callback to list, version: " + m_clntVer.toString(),
				" clntId=", m_clntId.toString());
			
		sendReply(m_clntId, WeFiResults.OK, true);
	}

	@Override
	public boolean nullCallbackAllowed() 
	{
		return true;
	}
}
