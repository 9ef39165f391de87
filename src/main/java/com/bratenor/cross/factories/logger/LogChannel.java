/*
 * Five varargs log sinks, one per severity, that Logger routes its traces to.
 */
package com.bratenor.cross.factories.logger;

public interface LogChannel
{
	void d(Object... msg);
	
	
	void e(Object... msg);
	
	
	void i(Object... msg);
	
	
	void v(Object... msg);
	
	
	void w(Object... msg);
}
