/*
 * An abstract activity that tells its ActivityTracker when display starts, after the superclass
 * onResume, and when it stops, before the superclass onPause.
 */
package com.bratenor.wefi1;

import android.app.Activity;

public abstract class TrackedActivity extends Activity
{
	private ActivityTracker m_tracker = new ActivityTracker(this);
	
    @Override
    protected void onResume()
    {
    	super.onResume();
    	m_tracker.trackStartDisplaying();
    }
    
    @Override
    protected void onPause()
    {
    	m_tracker.trackStopDisplaying();
    	super.onPause();
    }
}
