/*
 * Registration response that adds status, cnc and a description to the inherited session id and
 * error. A default instance has cnc 0, which the field comment marks as not valid.
 */
package wefi.cl;

public class ResRegisterV10 extends ResponseV10
{
	private static final long serialVersionUID = 1L;
	
	
	private int status;		// 0 - ok
	private int cnc;		// client number, 0 is not valid
	private String description;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getCnc() {
		return cnc;
	}
	public void setCnc(int cnc) {
		this.cnc = cnc;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
