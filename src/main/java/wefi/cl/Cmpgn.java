/*
 * Serializable bean of campaign attributes: channel, id, keyword, creative and landPage as int
 * codes, plus a referring URL, a download date and a cookie string. ReqRegisterV10 carries one as
 * its campaign field.
 */
package wefi.cl;

import java.io.Serializable;

public class Cmpgn implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	private int channel;
	private int id;
	private int keyword;
	private int creative;
	private String referringUrl;
	private int landPage;
	/**
	 * Stored as a long with no unit conversion, so whatever the caller sets is what serializes. An
	 * unset date reads 0.
	 */
	private long downloadDate;
	private String cookie;
	
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getKeyword() {
		return keyword;
	}
	public void setKeyword(int keyword) {
		this.keyword = keyword;
	}
	public int getCreative() {
		return creative;
	}
	public void setCreative(int creative) {
		this.creative = creative;
	}
	public String getReferringUrl() {
		return referringUrl;
	}
	public void setReferringUrl(String referringUrl) {
		this.referringUrl = referringUrl;
	}
	public int getLandPage() {
		return landPage;
	}
	public void setLandPage(int landPage) {
		this.landPage = landPage;
	}
	public long getDownloadDate() {
		return downloadDate;
	}
	public void setDownloadDate(long downloadDate) {
		this.downloadDate = downloadDate;
	}
	public String getCookie() {
		return cookie;
	}
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
}
