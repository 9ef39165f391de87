/*
 * Packet kinds, from none through access, register, connect, topology and behavior.
 */
package com.bratenor.srvr;

public enum THessianPacket
{
	HPT_NONE,
	HPT_ACCESS,
	HPT_REGISTER,
	HPT_CONNECT,
	HPT_TOPOLOGY,
	HPT_BEHAVIOR
}
