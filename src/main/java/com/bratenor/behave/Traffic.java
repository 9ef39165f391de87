/*
 * Holds a pair of received and transmitted byte counters; Copy, SafeCopy, Add and Subtract change
 * this object in place and return it, so calls can be chained.
 */
package com.bratenor.behave;

public class Traffic
{
  /** Number of received bytes */
  public long mRx; 
  /** Number of transmitted bytes */
  public long mTx;
  
  public Traffic(long rx, long tx)
  {
    mRx = rx;
    mTx = tx;
  }
  public Traffic()
  {
    mRx = 0L;
    mTx = 0L;
  }
  public Traffic(Traffic src)
  {
    mRx = src.mRx;
    mTx = src.mTx;
  }
  public Traffic Copy(Traffic src)
  {
    mRx = src.mRx;
    mTx = src.mTx;
    return this;
  }
  /**
   * A null source sets both counters to zero instead of throwing.
   */
  public Traffic SafeCopy(Traffic src)
  {
    if(src == null)
    {
      Copy(new Traffic(0, 0));
    }
    else
    {
      Copy(src);
    }
    return this;
  }
  public Traffic Add(Traffic other)
  {
    mRx += other.mRx;
    mTx += other.mTx;
    return this;
  }
  /**
   * There is no clamping, so subtracting a larger value goes negative: 5 minus 8 gives -3.
   */
  public Traffic Subtract(Traffic other)
  {
    mRx -= other.mRx;
    mTx -= other.mTx;
    return this;
  }
  public void Zero()
  {
    mRx = 0L;
    mTx = 0L;
  }
  public boolean IsZero()
  {
    return ((0L == mRx) && (0L == mTx));
  }
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // Folds each 64-bit counter into 32 bits by XOR of its halves, consistent with equals
    // comparing both fields.
    result = prime * result + (int) (mRx ^ (mRx >>> 32));
    result = prime * result + (int) (mTx ^ (mTx >>> 32));
    return result;
  }
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Traffic other = (Traffic) obj;
    if (mRx != other.mRx)
      return false;
    if (mTx != other.mTx)
      return false;
    return true;
  }
  
}
