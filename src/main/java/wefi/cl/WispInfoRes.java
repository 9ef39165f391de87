/*
 * Serializable bean returning just a networkId string, the same field WispInfoReq sends.
 */
package wefi.cl;

import java.io.Serializable;

public class WispInfoRes implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private String networkId;
	
	public String getNetworkId() {
		return networkId;
	}
	public void setNetworkId(String networkId) {
		this.networkId = networkId;
	}
}
