/*
 * Array contract layered on a config key: each element is itself a key, added at the end or at a
 * given index, read by index, and removed singly or all at once.
 */
package com.bratenor.conf;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * An ordered list of keys stored as numbered sub keys of one key.
 */
public interface WfConfigArrayItf extends WfUnknownItf
{
	WfConfigKeyItf AddItem() throws WfException;
	WfConfigKeyItf AddItem(int index) throws WfException;
	WfConfigKeyItf GetItem(int index) throws WfException;
	int Size();

	boolean IsOpen();
	void Open() throws WfException;
	void Close();

	void RemoveAll() throws WfException;
	void RemoveItem(int index) throws WfException;
}
