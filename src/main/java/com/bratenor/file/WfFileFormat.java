/*
 * Fixed big-endian byte layout for typed values: each Serialize method writes the most significant
 * byte first at the given offset, and the matching Deserialize reads them back in that order.
 * Callers must leave room for 1 byte (boolean, Int8), 2, 4 or 8 bytes, because the only bounds
 * check is Java's own, which throws ArrayIndexOutOfBoundsException past the end.
 */
package com.bratenor.file;

import java.io.IOException;

/**
 * Specify binary format for writing and reading files
 * 
 *
 */
class WfFileFormat
{
	/**
	 * A boolean is stored as one byte, 1 for true and 0 for false.
	 */
	public static void SerializeBoolean(boolean v, byte[] buf, int offset)
	{
		byte v8;
		v8 = v ? (byte)1 : (byte)0;
		SerializeInt8(v8, buf, offset);
	}
	public static boolean DeserializeBoolean(byte[] buf, int offset)
	{
		boolean v;
		byte v8 = DeserializeInt8(buf, offset);
		// Any nonzero byte reads as true, not only 1.
		v = (v8 != 0);
		return v;
	}

	static void SerializeInt8(byte v, byte[] buf, int offset)
	{
		buf[offset] = v;
	}

	public static byte DeserializeInt8(byte[] buf, int offset)
	{
		byte val = buf[offset];
		return val;
	}

	static void SerializeInt16(short v, byte[] buf, int offset)
	{
		int v32 = v; 
		// Example: -2 widens to 0xFFFFFFFE, giving the bytes 0xFF and then 0xFE.
		byte b0 = (byte)(  (v32 & 0xff00) >>> 8  );
		byte b1 = (byte)(  v32  & 0x00ff  );

		buf[offset++] = b0;
		buf[offset++] = b1;
	}

	public static short DeserializeInt16(byte[] buf, int offset)
	{
		// Masking with 0xff stops sign extension, so 0xFF,0xFE becomes (0xFF<<8)|0xFE = 0xFFFE,
		// which the short cast turns back into -2.
		int b0 = (int)buf[offset++] & 0xff;
		int b1 = (int)buf[offset++] & 0xff;
		short val = (short)(( b0 << 8) | b1);
		return val;
	}

	static void SerializeInt32(int v, byte[] buf, int offset)
	{
		byte b0 = (byte)(  (v & 0xff000000) >>> 24  );
		byte b1 = (byte)(  (v & 0x00ff0000) >>> 16  );
		byte b2 = (byte)(  (v & 0x0000ff00) >>> 8  );
		byte b3 = (byte)(  v    & 0x000000ff  );

		buf[offset++] = b0;
		buf[offset++] = b1;
		buf[offset++] = b2;
		buf[offset++] = b3;
	}

	public static int DeserializeInt32(byte[] buf, int offset)
	{
		int b0 = (int)buf[offset++] & 0xff;
		int b1 = (int)buf[offset++] & 0xff;
		int b2 = (int)buf[offset++] & 0xff;
		int b3 = (int)buf[offset++] & 0xff;
		int val = (( b0 << 24) | ( b1 << 16) | ( b2 << 8) | b3);
		return val;
	}

	static void SerializeInt64(long v, byte[] buf, int offset)
	{
		byte b0 = (byte)(  ( v & 0xff00000000000000L ) >>> 56  );
		byte b1 = (byte)(  ( v & 0x00ff000000000000L ) >>> 48  );
		byte b2 = (byte)(  ( v & 0x0000ff0000000000L ) >>> 40  );
		byte b3 = (byte)(  ( v & 0x000000ff00000000L ) >>> 32  );
		byte b4 = (byte)(  ( v & 0x00000000ff000000L ) >>> 24  );
		byte b5 = (byte)(  ( v & 0x0000000000ff0000L ) >>> 16  );
		byte b6 = (byte)(  ( v & 0x000000000000ff00L ) >>> 8  );
		byte b7 = (byte)(  v & 0x00000000000000ffL  );

		buf[offset++] = b0;
		buf[offset++] = b1;
		buf[offset++] = b2;
		buf[offset++] = b3;
		buf[offset++] = b4;
		buf[offset++] = b5;
		buf[offset++] = b6;
		buf[offset++] = b7;
	}

	public static long DeserializeInt64(byte[] buf, int offset)
	{
		// Each byte is masked as a long, so shifts of 32 and more keep all 64 bits.
		long b0 = (long)buf[offset++] & 0xffL;
		long b1 = (long)buf[offset++] & 0xffL;
		long b2 = (long)buf[offset++] & 0xffL;
		long b3 = (long)buf[offset++] & 0xffL;
		long b4 = (long)buf[offset++] & 0xffL;
		long b5 = (long)buf[offset++] & 0xffL;
		long b6 = (long)buf[offset++] & 0xffL;
		long b7 = (long)buf[offset++] & 0xffL;
		long val =          ( b0 << 56);
		val = val |      ( b1 << 48);
		val = val |      ( b2 << 40);
		val = val |      ( b3 << 32);
		val = val |		( b4 << 24);
		val = val |      ( b5 << 16);
		val = val |      ( b6 << 8);
		val = val |      b7;
		return val;
	}

	/**
	 * len counts bytes, not characters; UTF8 is a charset alias Java accepts, and an unknown name
	 * would throw UnsupportedEncodingException, an IOException.
	 */
	public static String DeserializeUTF8(byte[] buf, int offset, int len) throws IOException
	{
		String s = new String(buf, offset, len, "UTF8");
		return s;
	}


}
