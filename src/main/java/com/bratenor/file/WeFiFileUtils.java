/*
 * Static helpers with no state. Slash and ConvertSlash map both slash styles to
 * File.separatorChar, and NormalizeDir builds directory prefixes on top of them. The two cipher
 * settings are shared by the encrypted text file reader and writer.
 */
package com.bratenor.file;

import com.bratenor.xcpt.WfException;

import java.io.File;

/**
 * Path helpers and the settings of encrypted text files
 */
public class WeFiFileUtils
{
	//! The local path separator
	public static char Slash()
	{
		return File.separatorChar;
	}

	//! Turns every '/' and '\' in path into the local separator
	public static String ConvertSlash(String path)
	{
		return path.replace('/', Slash()).replace('\\', Slash());
	}

	//! Converts the slashes and makes sure the directory ends with a separator, so "a/b" gives "a/b/"
	public static String NormalizeDir(String dir) throws WfException
	{
		if (dir == null)
			throw new WfException("NormalizeDir: null directory");
		String ret = ConvertSlash(dir);
		// Empty input also gets the separator, so "" becomes a lone separator. A path that already
		// ends in one is returned unchanged after conversion.
		if (ret.length() == 0 || ret.charAt(ret.length() - 1) != Slash())
			ret = ret + Slash();
		return ret;
	}

	//! Transformation of encrypted text files (WfTextFileReader/Writer.CreateEncrypted)
	public static String FileTransformation()
	{
		return "AES/CBC/PKCS5Padding";
	}

	/**
	 * Key of encrypted text files, 16 bytes. The real key is not known; this is the same all-zero
	 * placeholder the cache files use. No file is loaded encrypted today (all branches are PLAIN).
	 */
	public static byte[] SecretKey()
	{
		return new byte[16];
	}
}
