/*
 * Behavior handler client; it adds nothing to the inherited session-id callback.
 */
package com.bratenor.srvr.hand;

public interface BehaviorHandlerClientItf extends HandlerBaseClientItf
{
}
