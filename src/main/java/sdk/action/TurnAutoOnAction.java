/*
 * Switches the engine's auto mode on when run, then logs the change; needs no client or callback.
 */
package sdk.action;

import sdk.Sdk2Engine;
import sdk.SdkService;

import util.WeFiRunnable;

public class TurnAutoOnAction extends WeFiRunnable 
{

	public TurnAutoOnAction() {
		super(null);
	}

	@Override
	public void onRun() {
		Sdk2Engine.turnAutoModeOn();
		SdkService.LOG.i("turned AutoMode on");
	}
}
