/*
 * Record for one connected SDK client: its callback, its certificate info and two version objects,
 * plus a flag saying whether it needs Internet access. The flag starts false and changes only
 * through setRequiresInternet; expiry is delegated to the certificate.
 */
package sdk;

import com.bratenor.sdk.common.IWeFiClientCallback;
import com.bratenor.sdk.common.WeFiSdk3rdPartyVersion;
import com.bratenor.sdk.common.WeFiSdkClientVersion;

public class SdkClient {
	private IWeFiClientCallback m_callback; 
	private SdkCertificateInfo m_certInf;
	private WeFiSdkClientVersion m_sdkClntVer;
	private WeFiSdk3rdPartyVersion m_3rdPartyVer;
	private boolean m_requiresInternet;
	
	public SdkClient(IWeFiClientCallback callback, SdkCertificateInfo certInf, 
			WeFiSdkClientVersion sdkClntVer, WeFiSdk3rdPartyVersion otherVer) {
		m_requiresInternet=false;
		m_callback=callback; 
		m_certInf=certInf;
		m_sdkClntVer=sdkClntVer;
		m_3rdPartyVer=otherVer;
	}
		
	public IWeFiClientCallback callback() { return m_callback; }
	public void setRequiresInternet(boolean requiresInternet) { m_requiresInternet = requiresInternet; }
	public boolean requiresInternet() { return m_requiresInternet; }
	public SdkCertificateInfo certInf() { return m_certInf; }
	public WeFiSdkClientVersion sdkClntVer() { return m_sdkClntVer; }
	public WeFiSdk3rdPartyVersion otherPartyVer() { return m_3rdPartyVer; }
	
	/**
	 * Requires the certificate to have an expiration date set.
	 */
	public boolean isExpired() {
		return m_certInf.isExpired();
	}
}
