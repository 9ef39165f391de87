/*
 * Response subclass carrying an array of ApRes and a CommCacheRes. Either may be null when the
 * sender left it unset, because nothing here fills a default.
 */
package wefi.cl;

public class ResTopologyV10 extends ResponseV10
{
	private static final long serialVersionUID = 1L;
	
	
	private ApRes[] apList;
	private CommCacheRes communityCacheRes;
	
	public ApRes[] getApList() {
		return apList;
	}
	public void setApList(ApRes[] apList) {
		this.apList = apList;
	}
	public CommCacheRes getCommunityCacheRes() {
		return communityCacheRes;
	}
	public void setCommunityCacheRes(CommCacheRes communityCacheRes) {
		this.communityCacheRes = communityCacheRes;
	}
}
