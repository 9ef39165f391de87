/*
 * Contract of one node of the config tree: opening and closing, navigation to sub keys and sub
 * arrays, typed values read and written by name, and a listing of all values.
 */
package com.bratenor.conf;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * A key of the config tree. A key must be opened before its values or sub keys are used; the last
 * Close of a branch hands the collected changes to the observers and saves a file branch.
 */
public interface WfConfigKeyItf extends WfUnknownItf
{
	void Open() throws WfException;
	void Close();
	boolean IsOpen();

	String GetFullPath();

	/**
	 * CreateSub and CreateSubArray make a new child, while GetSub and GetSubArray only look one
	 * up; the runtime wrapper calls the getter first and creates only when it gets null.
	 */
	WfConfigKeyItf CreateSub(String name) throws WfException;
	boolean RemoveSub(String name) throws WfException;
	/**
	 * Returns null when there is no such sub key.
	 */
	WfConfigKeyItf GetSub(String name) throws WfException;

	WfConfigArrayItf CreateSubArray(String name) throws WfException;
	WfConfigArrayItf GetSubArray(String name) throws WfException;

	/**
	 * The getters return null when the value is absent, and throw when it has another type.
	 */
	Integer GetInt32(String name) throws WfException;
	Long GetInt64(String name) throws WfException;
	String GetString(String name) throws WfException;

	/**
	 * Each setter writes a value of its own type; reading it back through a getter of another type
	 * throws, as stated above.
	 */
	void SetInt32(String name, int value) throws WfException;
	void SetInt64(String name, long value) throws WfException;
	void SetString(String name, String value) throws WfException;

	/**
	 * Removing a value is what the runtime wrapper's string setters do when given null, so the
	 * getter returns null afterwards.
	 */
	void RemoveValue(String name) throws WfException;

	/**
	 * Lists the values of this key as name and value pairs, WfMemoryNameValue being one such pair.
	 */
	ArrayList<WfConfigNameValueItf> GetValues() throws WfException;
}
