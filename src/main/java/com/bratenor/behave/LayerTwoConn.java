/*
 * Tracks a connection's cumulative traffic alongside the amount already reported, so that each
 * report can carry only the new part. Callers set totals, read NotSentYet, then call
 * MarkAllAsSent.
 */
package com.bratenor.behave;

import com.bratenor.lang.WfUnknownItf;

class LayerTwoConn implements WfUnknownItf
{
	private boolean mTrafficMakesSense;
    private Traffic mTotal;
    private Traffic mAlreadyReported;
    
    public static LayerTwoConn Create()
    {
        LayerTwoConn self = new LayerTwoConn();
        return self;
    }
    
    private LayerTwoConn()
    {
    	mTrafficMakesSense = true;
    	mTotal = new Traffic();
    	mAlreadyReported = new Traffic();
    }
    
	public void   SetTotal(Traffic total)
	{
		mTotal.Copy (total);
	}

	public void   SetTotal(long totalRx, long totalTx)
	{
		mTotal.mRx = totalRx;
		mTotal.mTx = totalTx;
	}

	public final  Traffic GetTotal()
	{
		return new Traffic(mTotal); // Copy constructor
	}

    /**
     * Subtracts field by field with no clamping. A total rx of 5000 with 3000 reported gives 2000,
     * and a total below the reported amount yields a negative value.
     */
    public Traffic   NotSentYet()
    {
    	// Compare each item and return the diff
		Traffic diff = new Traffic();
		diff.mRx = mTotal.mRx - mAlreadyReported.mRx;
		diff.mTx = mTotal.mTx - mAlreadyReported.mTx;

		return diff;
    }
    
	public void   Zero()
	{
		mTotal.Zero();
		mAlreadyReported.Zero();
	}

	public void   MarkAllAsSent()
	{
		mAlreadyReported.Copy(mTotal);
	}

	public boolean    TrafficMakesSense()
	{
		return mTrafficMakesSense;
	}

	/**
	 * The flag is only stored and returned here; it starts as true.
	 */
	public void   SetTrafficMakesSense(boolean sense)
	{
		mTrafficMakesSense = sense;
	}
}
