/*
 * Response subclass that adds a host, a plain port and an encrypted port, a path, and a long delay
 * to the inherited session id and error code.
 */
package wefi.cl;

public class ResAccessV10 extends ResponseV10
{
	private static final long serialVersionUID = 1L;
	
	
	private String host;
	private int port;
	private int encryptedPort;
	private String path;
	/**
	 * No unit is fixed here, and the value passes through unchanged.
	 */
	private long delay;
	
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public int getEncryptedPort() {
		return encryptedPort;
	}
	public void setEncryptedPort(int encryptedPort) {
		this.encryptedPort = encryptedPort;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public long getDelay() {
		return delay;
	}
	public void setDelay(long delay) {
		this.delay = delay;
	}
}
