/*
 * Switches the engine's auto mode off when run, then logs the change; needs no client or callback.
 */
package sdk.action;

import sdk.Sdk2Engine;
import sdk.SdkService;

import util.WeFiRunnable;

public class TurnAutoOffAction extends WeFiRunnable 
{

	public TurnAutoOffAction() 
	{
		super(null);
	}

	@Override
	public void onRun() 
	{
		Sdk2Engine.turnAutoModeOff();
		SdkService.LOG.i("turned AutoMode off");		
	}
}
