/*
 * Response subclass that adds a status int and a desc string to the inherited session id and
 * error.
 */
package wefi.cl;

public class ResBehaviorV10 extends ResponseV10
{
	private static final long serialVersionUID = 1L;
	
	
	private int status;		// 0 - ok
	private String desc;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
