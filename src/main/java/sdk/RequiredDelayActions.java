/*
 * Keys for actions that RequiredDelayActionsMap spaces apart in time.
 */
package sdk;

public enum RequiredDelayActions {
	WIFI_ON_OFF,
	REFRESH
}
