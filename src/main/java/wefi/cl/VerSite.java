/*
 * Serializable bean for one verification site: a name, url and path, a header name and value, and
 * a body held as bytes.
 */
package wefi.cl;

import java.io.Serializable;

public class VerSite implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private String name;
	private String url;
	private String path;
	private String hdrName;
	private String hdrValue;
	private byte[] body;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getHdrName() {
		return hdrName;
	}
	public void setHdrName(String hdrName) {
		this.hdrName = hdrName;
	}
	public String getHdrValue() {
		return hdrValue;
	}
	public void setHdrValue(String hdrValue) {
		this.hdrValue = hdrValue;
	}
	public byte[] getBody() {
		return body;
	}
	/**
	 * Stores the given array itself rather than a copy, so later edits to that array show through
	 * getBody. A site with no body keeps null.
	 */
	public void setBody(byte[] body) {
		this.body = body;
	}
}
