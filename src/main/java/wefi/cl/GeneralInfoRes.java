/*
 * Serializable bean returning an external IP string, an organization and a URL. The organization
 * field mirrors the single field of GeneralInfoReq, and every field is null when unset.
 */
package wefi.cl;

import java.io.Serializable;

public class GeneralInfoRes implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private String externalIp;
	private String organization;
	private String url;
	
	public String getExternalIp() {
		return externalIp;
	}
	public void setExternalIp(String externalIp) {
		this.externalIp = externalIp;
	}
	public String getOrganization() {
		return organization;
	}
	public void setOrganization(String organization) {
		this.organization = organization;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
