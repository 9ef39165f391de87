/*
 * Request subclass that adds an OS code id to the inherited session id.
 */
package wefi.cl;

public class ReqAccessV10 extends RequestV10
{
	private static final long serialVersionUID = 1L;
	
	
	private int os;		// TOsCode id
	
	public int getOs() {
		return os;
	}
	public void setOs(int os) {
		this.os = os;
	}
}
