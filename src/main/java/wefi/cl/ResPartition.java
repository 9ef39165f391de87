package wefi.cl;

import java.io.Serializable;

public class ResPartition implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * The setters store the strings as given, and nothing here appends the '\0' terminator.
	 */
	private String pidName;					// strings have to be followed by '\0' char //
	private String url;							// strings have to be followed by '\0' char //
	
	public String getPidName() {
		return pidName;
	}
	public void setPidName(String pidName) {
		this.pidName = pidName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
