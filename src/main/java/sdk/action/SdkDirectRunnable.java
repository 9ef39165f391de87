/*
 * Base for actions aimed at one SDK client. When run it logs its class name and hands itself, with
 * the client id, to the client collection's executeDirectAction; subclasses supply activate and
 * nullCallbackAllowed and read shared data through clntsColl and state, both taken from the events
 * handler.
 */
package sdk.action;

import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

import logic.LoggerWrapper;

import sdk.SdkAction;
import sdk.SdkClientsSmartCollection;
import sdk.SdkEventsHandler;

import util.LogSection;
import util.WeFiRunnable;

public abstract class SdkDirectRunnable extends WeFiRunnable implements SdkAction
{
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.SDK);
	protected WeFiSdkClientIdentity m_clntId;
	protected SdkEventsHandler m_sdkEvntsHndlr;

	
	public SdkDirectRunnable( WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr )
	{
		super( null );
		m_clntId = clntId;
		m_sdkEvntsHndlr = sdkEvntsHndlr;
	}
	
	@Override
	public void onRun()
	{
		LOG.i("running ", getClass().getName());
		// Without a collection there is nothing to deliver to, so the action is dropped after
		// logging.
		if (m_sdkEvntsHndlr.sdkClnts() == null) {
			LOG.e("m_clntsColl is null!!! aborting...");
		} else {
			m_sdkEvntsHndlr.sdkClnts().executeDirectAction( m_clntId, this );
		}
	}
	
	protected SdkClientsSmartCollection clntsColl()
	{
		return m_sdkEvntsHndlr.sdkClnts();
	}
	
	protected WeFiExtendedState state()
	{
		return m_sdkEvntsHndlr.state();
	}
}
