/*
 * Storage writes fileVersion as the first int32 of the meta file; on load any other value resets
 * storage to empty.
 */
package com.bratenor.behave;

/** File versions */
class TFileVersion
{
	public final static int EFileVersion1 = 0xABCD0001; 
	public final static int EFileVersion2 = 0xABCD0002;
	public final static int EFileVersion3 = 0xABCD0003;
	public final static int EFileVersion4 = 0xABCD0004;
	public final static int EFileVersion5 = 0xABCD0005;

	// current version
	public final static int fileVersion = EFileVersion5;
}
