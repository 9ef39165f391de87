/*
 * Serializable request part holding an error text and an array of partition requests; both start
 * null, and the array is kept by reference.
 */
package wefi.cl;

import java.io.Serializable;

public class CommCacheReq implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private String error;
	private ReqPartition[] partitionElemReq;
	
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}	
	public ReqPartition[] getPartitionElemReq() {
		return partitionElemReq;
	}
	public void setPartitionElemReq(ReqPartition[] partitions) {
		this.partitionElemReq = partitions;
	}
}
