/*
 * Serializable bean carrying only an organization string, null until set.
 */
package wefi.cl;

import java.io.Serializable;

public class GeneralInfoReq implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private String organization;
	
	public String getOrganization() {
		return organization;
	}
	public void setOrganization(String organization) {
		this.organization = organization;
	}
}
