/*
 * Turns WiFi on through the engine, registered in the delayed-action map under WIFI_ON_OFF, the
 * key shared with the turn-off action.
 */
package sdk.action;

import sdk.RequiredDelayActions;
import sdk.RequiredDelayActionsMap;
import sdk.RequiredDelayRunnable;
import sdk.Sdk2Engine;

public class TurnWiFiOnAction extends RequiredDelayRunnable 
{
	public TurnWiFiOnAction( RequiredDelayActionsMap tActns )
	{
		super( tActns, RequiredDelayActions.WIFI_ON_OFF );
	}
	
	@Override
	public void innerRun() 
	{
		Sdk2Engine.turnWiFiOn();
	}

}
