/*
 * Declares no members of its own and only extends HandlerBaseClientItf.
 */
package com.bratenor.srvr.hand;

public interface TopologyHandlerClientItf extends HandlerBaseClientItf
{
}
