/*
 * Keeps one listing entry's name behind DirEntryElementItf. Create is the only way to build one,
 * since the constructor is private.
 */
package com.bratenor.file;

//! One entry of a directory listing. Only the name is kept; callers filter by kind when listing.
public class DirEntryElement implements DirEntryElementItf
{
	public static DirEntryElementItf Create(String name, boolean isFile)
	{
		DirEntryElement self = new DirEntryElement(name);
		return self;
	}

	@Override
	public String GetName()
	{
		return mName;
	}

	private DirEntryElement(String name)
	{
		mName = name;
	}

	private String mName;
}
