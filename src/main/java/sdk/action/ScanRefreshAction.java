/*
 * Asks the engine to refresh its scan and logs it, running through the delayed-action base under
 * the REFRESH key of the shared map.
 */
package sdk.action;

import sdk.RequiredDelayActions;
import sdk.RequiredDelayActionsMap;
import sdk.RequiredDelayRunnable;
import sdk.Sdk2Engine;
import sdk.SdkService;

public class ScanRefreshAction extends RequiredDelayRunnable 
{
	public ScanRefreshAction( RequiredDelayActionsMap tActns )
	{
		super( tActns, RequiredDelayActions.REFRESH );		
	}

	@Override
	public void innerRun() 
	{
		Sdk2Engine.scanRefresh();
		SdkService.LOG.i("Scan refreshed");		
	}	
}
