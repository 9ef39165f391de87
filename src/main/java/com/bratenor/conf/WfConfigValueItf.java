/*
 * Contract for a typed configuration value: paired getters and setters per type, a type query and
 * a copy operation, with mismatched access throwing WfException.
 */
package com.bratenor.conf;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

public interface WfConfigValueItf extends WfUnknownItf {
	String GetString() throws WfException;
	void SetString(String value) throws WfException;
	
	Integer GetInt32() throws WfException;
	void SetInt32(int value) throws WfException;
	
	Long GetInt64() throws WfException;
	void SetInt64(long value) throws WfException;
	
	TConfigValueType GetType();
	
	WfConfigValueItf Clone();
}
