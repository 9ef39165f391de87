/*
 * One-shot timer: Start schedules a single callback on a new named Timer, which calls the observer
 * with the context, then cancels that Timer and clears m_timer so Start can be called again;
 * Cancel stops it early.
 */
package com.bratenor.cross.factories.time;

import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.xcpt.WfException;

import java.util.TimerTask;

public class WeFiTimer implements WfTimerItf
{
	WeFiUtilTimer	m_timer;
	WfTimerObserverItf m_observer;
	Object m_context;

	public WeFiTimer() {
	}
	
	public void Cancel() {
		if(m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
	}

	public void Start(long milliSeconds, WfTimerObserverItf observer, Object context) throws WfException {
		if(m_timer != null)
		{
			throw new WfException("timer already started!");
		}
		m_timer = WeFiUtilTimer.create("WeFiCrossTimer");
		m_context = context;
		m_observer = observer;
		// The task cancels this captured Timer, since Cancel may already have cleared m_timer.
		final WeFiUtilTimer timer = m_timer;
		m_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				m_observer.Timer_OnTime(m_context);
				timer.cancel();
				m_timer = null;
			}
		}, milliSeconds);
	}


}
