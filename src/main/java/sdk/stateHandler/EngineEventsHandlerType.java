/*
 * Four named kinds of engine event handlers.
 */
package sdk.stateHandler;

public enum  EngineEventsHandlerType{
	GUI,
	SDK,
	LIST,
	CRASH_MNGR
}
