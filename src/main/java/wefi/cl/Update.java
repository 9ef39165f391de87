/*
 * Serializable bean with an importance id in flags, a host, a short port and a path, a title and
 * descr, a kbytes size, and a long wefiVer. All are plain settable values with no checks.
 */
package wefi.cl;

import java.io.Serializable;

public class Update implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private int flags;		// TUpdateImportance id
	private String host;
	/**
	 * A short holds at most 32767, so a larger port must be cast in and reads back negative:
	 * (short) 50000 gives -15536. ResAccessV10 uses int for its ports instead.
	 */
	private short port;
	private String path;
	private String title;
	private String descr;
	private int kbytes;
	private long wefiVer;
	
	public int getFlags() {
		return flags;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public short getPort() {
		return port;
	}
	public void setPort(short port) {
		this.port = port;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescr() {
		return descr;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	public int getKbytes() {
		return kbytes;
	}
	public void setKbytes(int kbytes) {
		this.kbytes = kbytes;
	}
	public long getWefiVer() {
		return wefiVer;
	}
	public void setWefiVer(long wefiVer) {
		this.wefiVer = wefiVer;
	}
}
