/*
 * Turns WiFi off through the engine, scheduled via the delayed-action base under WIFI_ON_OFF, the
 * same key the turn-on action uses.
 */
package sdk.action;

import sdk.RequiredDelayActions;
import sdk.RequiredDelayActionsMap;
import sdk.RequiredDelayRunnable;
import sdk.Sdk2Engine;

public class TurnWiFiOffAction extends RequiredDelayRunnable 
{
	public TurnWiFiOffAction( RequiredDelayActionsMap tActns )
	{
		super( tActns, RequiredDelayActions.WIFI_ON_OFF );
	}

	@Override
	public void innerRun() 
	{
		Sdk2Engine.turnWiFiOff();
	}

}
