/*
 * Stores verification sites as keys in a configuration array, in two shapes that share the name
 * and url fields: home sites carry a body string, and foreign sites carry a header name and value.
 * The add methods create a key, open it, set the fields and close it in a finally block. GetSite
 * reads a key back through SiteFromKey, which picks the shape by whether a body string is present.
 * Reading, adding and removing first check that the array is open, while Open, Close, IsOpen and
 * Size simply delegate.
 */
package com.bratenor.conf.wrap;

import com.bratenor.conf.WfConfigArrayItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.xcpt.WfException;

class WfVerificationSiteArray implements WfVerificationSiteArrayItf{
	public static WfVerificationSiteArray Create(WfConfigArrayItf configArray)
	{
		// No setup beyond storing the array is needed, so Create only calls the constructor.
		WfVerificationSiteArray self = new WfVerificationSiteArray(configArray);
		return self;
	}

	public void AddForeignSite(int index, String name, String url, String headerName, String headerValue) throws WfException 
	{
		if(!mConfigArray.IsOpen())throw new WfException("Verification array is not open (Foreign Site)");
		WfConfigKeyItf siteKey = null;
		try
		{
			siteKey = mConfigArray.AddItem();
			siteKey.Open();
			// All four strings are written with no emptiness check; SiteFromKey later rejects an
			// entry whose name, url, header name or header value is empty.
			siteKey.SetString(mName, name);
			siteKey.SetString(mUrl, url);
			siteKey.SetString(mHeaderName, headerName);
			siteKey.SetString(mHeaderValue, headerValue);
		}
		catch(WfException e)
		{
			// Only WfException failures are rewrapped; the key is closed in the finally block
			// either way.
			throw new WfException("Failed to add Foreign Site: " + e.toString());
		}
		finally
		{
			// siteKey is null if AddItem itself threw.
			if(siteKey != null)siteKey.Close();
		}
		
	}

	public void AddHomeSite(int index, String name, String url, byte[] body, int bodyLength) throws WfException 
	{
		if(!mConfigArray.IsOpen())throw new WfException("Verification array is not open (Home Site)");
		// Convert the body to string
		StringBuilder sb = new StringBuilder("");
		// Each byte becomes one char, and only the first bodyLength bytes are kept; a bodyLength
		// larger than body.length throws ArrayIndexOutOfBoundsException.
		for(int i = 0; i < bodyLength; i++)
		{
			// A negative byte sign-extends, so byte -1 becomes char 0xFFFF; the (byte) cast in
			// SiteFromKey truncates it back to -1, so the bytes round-trip exactly.
			sb.append((char)body[i]);
		}
		String bodyAsString = sb.toString();
		WfConfigKeyItf siteKey = null;
		try
		{
			siteKey = mConfigArray.AddItem();
			siteKey.Open();
			siteKey.SetString(mName, name);
			siteKey.SetString(mUrl, url);
			// No header fields are written, which lets SiteFromKey tell a home site from a foreign
			// one by the body alone.
			siteKey.SetString(mBody, bodyAsString);
		}
		catch(WfException e)
		{
			throw new WfException("Failed to add Foreign Site: " + e.toString());
		}
		finally
		{
			if(siteKey != null)siteKey.Close();
		}
		
	}

	public void Close()
	{
		mConfigArray.Close();
	}

	public WfVerificationSiteItf GetSite(int index) throws WfException 
	{

		if(!mConfigArray.IsOpen())throw new WfException("Verification array is not open (GetSite)");
		WfConfigKeyItf siteKey = null;
		WfVerificationSiteItf site;
		try
		{
			// Index errors from GetItem propagate unchanged, and the key is still closed in the
			// finally block.
			siteKey = mConfigArray.GetItem(index);
			siteKey.Open();
		
			site = SiteFromKey(siteKey);
		}
		finally
		{
			if (siteKey != null)siteKey.Close();
		}

		return site;
	}
	
	public boolean IsOpen()
	{
		return mConfigArray.IsOpen();
	}

	public void Open() throws WfException 
	{
		mConfigArray.Open();
	}

	public void RemoveAll() throws WfException 
	{
		if(!mConfigArray.IsOpen())throw new WfException("Verification array is not open (RemoveAll)");
		mConfigArray.RemoveAll();
	}

	public void RemoveSite(int index) throws WfException 
	{
		if(!mConfigArray.IsOpen())throw new WfException("Verification array is not open (RemoveSite)");
		mConfigArray.RemoveItem(index);
	}

	public int Size()
	{
		return mConfigArray.Size();
	}

	////// Class private methods //////////////////////////
	private WfVerificationSiteArray(WfConfigArrayItf configArray)
	{
		mConfigArray = configArray;
	}

	private static WfVerificationSiteItf SiteFromKey(WfConfigKeyItf siteKey) throws WfException 
	{
		String name = siteKey.GetString(mName);
		String url = siteKey.GetString(mUrl);
		// Optional
		String bodyStr = siteKey.GetString(mBody);
		String hdrName = siteKey.GetString(mHeaderName);
		String hdrValue = siteKey.GetString(mHeaderValue);

		VerifyNotEmpty(name, "Ver site has no name");
		VerifyNotEmpty(url, "Ver site has no url");

        WfVerificationSite site;
		// A null body selects the foreign shape; a body that is present but empty throws instead,
		// so an entry saved with bodyLength 0 is rejected when read.
		if(bodyStr != null)
		{
			VerifyNotEmpty(bodyStr, "Ver site has and empty body");
			int len = bodyStr.length();
			byte[] body = new byte[len];
			for(int i = 0; i < len; i++)
			{
				// len is the char count, so the array gets exactly one byte per stored char.
				body[i] = (byte)bodyStr.charAt(i);
			}
			site = WfVerificationSite.CreateHome(name, url, body, len);
		}
		else
		{
			// A foreign entry needs both header values, and a missing one throws with its own
			// message.
			VerifyNotEmpty(hdrName, "Ver site has no body and no header name");
			VerifyNotEmpty(hdrValue, "Ver site has no body and no header value");
			site = WfVerificationSite.CreateForeign(name, url, hdrName, hdrValue);
		}

		return site;
	}
	
	private static void VerifyNotEmpty( String str, String errMsg ) throws WfException
	{
		if( str == null || str.length() == 0 )
		{
			throw new WfException( errMsg );
		}
	}
	
	////// Class static definitions ///////////////////////
	static final private String mName = "name";
	static final private String mUrl = "url";
	static final private String mBody = "body";
	static final private String mHeaderName = "header_name";
	static final private String mHeaderValue = "header_value";

	////// Class private data /////////////////////////////
	private WfConfigArrayItf mConfigArray;
}
