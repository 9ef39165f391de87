package com.bratenor.time;

/**
 * Receives time-up callbacks from a timer started with WfTimerItf.Start.
 */
public interface WfTimerObserverItf {

	/**
	 * Will be called by timer on time-up
	 * 
	 * @param context - the context that was set on timer.Start call
	 */
	public void Timer_OnTime( Object context);

}
