/*
 * Queues Wi-Fi measurements, cell measurements and events awaiting sending, in three separate
 * lists. Each Add stores a fresh instance made with the type's Create and Copy, so the caller may
 * keep reusing its own object. Add returns 0, or a negative code when memory runs out. Getters
 * expose the live lists, and PurgeData empties all three at once.
 */
package com.bratenor.behave;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;

import java.util.ArrayList;

class PendingItems implements WfUnknownItf
{
	private final static String module = "PendingItems";
    // Pending items waiting to be sent, one list per type
    private ArrayList<Measurement> mWiFiMeasurements;
    private ArrayList<CellMeasurement> mCellMeasurements;
    private ArrayList<Event> mEvents;

    private PendingItems()
    {
    }
    
    public static PendingItems Create()
    {
        PendingItems self = new PendingItems(); 
        self.Construct();
        return self;
    }

    private void Construct ()
    {
        mWiFiMeasurements = new ArrayList<Measurement>(); 
        mCellMeasurements = new ArrayList<CellMeasurement>();
        mEvents = new ArrayList<Event>(); 
    }

    /**
     * Returns 0 on success, or -1007 if building the copy or growing the list throws
     * OutOfMemoryError. The cell overload returns -1030 instead, and the event overload returns
     * -1007 again.
     */
    public int Add (Measurement m)
    {
    	int result = 0;

    	try
    	{
    		DoAdd (m);
    	}
    	catch (OutOfMemoryError e) 
    	{
    		result = -1007;
    	}
    	
    	return result;
    }

    public int Add (CellMeasurement m)
    {
    	int result = 0;
    	try
    	{
    		DoAdd (m);
    	} 
    	catch (OutOfMemoryError e) 
    	{
    		result = -1030;
    	}

    	return result;
    }

    public int Add (Event e)
    {
    	int result = 0;
    	try 
    	{
    		DoAdd (e);
    	} 
    	catch (OutOfMemoryError m) 
    	{
    		result = -1007;
    	}

    	return result;
    }

    /**
     * Returns the list itself, not a copy, so changes made by the caller alter the pending set and
     * NumItems.
     */
    public ArrayList<Measurement> GetWiFiMeasurements()
    {
      	return mWiFiMeasurements;
    }

    public ArrayList<CellMeasurement> GetCellMeasurements()
    {
      	return mCellMeasurements;
    }

    public ArrayList<Event> GetEvents()
    {
      	return mEvents;
    }

    /**
     * Counts the items across all three lists.
     */
    public int NumItems ()
    {
    	return (mWiFiMeasurements.size() + mCellMeasurements.size() + mEvents.size());
    }

    public void PurgeData()
    {
        // The debug text is built only when the log level is at least 4.
        if (WfLog.mLevel >= 4)
        {
        	WfLog.Debug(module, "Purging pending events");
        }
        
        mWiFiMeasurements.clear();
        mCellMeasurements.clear(); 
        mEvents.clear(); 
    }

	private void DoAdd (Measurement m)
	{
        if (WfLog.mLevel >= 4)
        {
        	WfLog.Debug(module, "Adding a pending measurement");
        }

        // A new Measurement is created and filled from m, so the queue holds its own instance
        // rather than m.
        Measurement msr = Measurement.Create();
        msr.Copy (m);
        mWiFiMeasurements.add (msr);
        LogNumItems ("Wi-Fi msr added");
    }

	private void DoAdd (CellMeasurement m)
	{
        if (WfLog.mLevel >= 4)
        {
        	WfLog.Debug(module, "Adding a pending cell measurement");
        }

        CellMeasurement msr = CellMeasurement.Create();
        msr.Copy (m);
        mCellMeasurements.add (msr);
        LogNumItems ("Cell msr added");
    }

	private void DoAdd (Event e)
	{
        if (WfLog.mLevel >= 4)
        {
        	WfLog.Debug(module, "Adding a pending event");
        }
        
        Event evnt = Event.Create();
        evnt.Copy (e);
        mEvents.add (evnt);
        LogNumItems ("Event added");
    }

	private void LogNumItems (String what)
	{
        if (WfLog.mLevel >= 4)
        {
        	WfLog.Debug(module, what + ". Pending items now: " + mWiFiMeasurements.size() + " Wi-Fi msrs, " + mCellMeasurements.size() + " Cell msrs and " + mEvents.size() + " events");
        }
	}

}
