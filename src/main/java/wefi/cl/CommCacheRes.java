/*
 * Serializable bean pairing an array of ResPartition results with a maxPartitions count.
 * ResTopologyV10 carries it as communityCacheRes.
 */
package wefi.cl;

import java.io.Serializable;

public class CommCacheRes implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private ResPartition[] partitionElemRes;
	private int maxPartitions;
	
	public ResPartition[] getPartitionElemRes() {
		return partitionElemRes;
	}
	/**
	 * Stores the caller's array reference, so later changes to that array show through the getter.
	 */
	public void setPartitionElemRes(ResPartition[] partitionElemRes) {
		this.partitionElemRes = partitionElemRes;
	}
	public int getMaxPartitions() {
		return maxPartitions;
	}
	public void setMaxPartitions(int maxPartitions) {
		this.maxPartitions = maxPartitions;
	}
}
