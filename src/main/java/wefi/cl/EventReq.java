/*
 * Serializable record of one event, made of primitive times, counters and codes plus one network
 * name string; accessors store and return values with no checks, and unset fields read as 0 or
 * null.
 */
package wefi.cl;

import java.io.Serializable;

public class EventReq implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private int recType;				// recType 0 - measured by CL //
	private long cnu;
	/**
	 * Server and local times are kept side by side with no conversion between them, so a reader
	 * picks the clock it needs.
	 */
	private long evTmSrvr;
	private long evTmLcl;
	private long duration;
	private long clVer;
	private long cnr;
	private String ssid;
	private int failReason;
	
	public int getRecType() {
		return recType;
	}
	public void setRecType(int recType) {
		this.recType = recType;
	}
	public long getCnu() {
		return cnu;
	}
	public void setCnu(long cnu) {
		this.cnu = cnu;
	}
	public long getEvTmSrvr() {
		return evTmSrvr;
	}
	public void setEvTmSrvr(long evTmSrvr) {
		this.evTmSrvr = evTmSrvr;
	}
	public long getEvTmLcl() {
		return evTmLcl;
	}
	public void setEvTmLcl(long evTmLcl) {
		this.evTmLcl = evTmLcl;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public long getClVer() {
		return clVer;
	}
	public void setClVer(long clVer) {
		this.clVer = clVer;
	}
	public long getCnr() {
		return cnr;
	}
	public void setCnr(long cnr) {
		this.cnr = cnr;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid){
		this.ssid = ssid;
	}
	public int getFailReason() {
		return failReason;
	}
	public void setFailReason(int failReason) {
		this.failReason = failReason;
	}	
}
