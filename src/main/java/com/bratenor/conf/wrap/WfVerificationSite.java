/*
 * Describes one verification site in one of two forms built by separate factories: a home site
 * carries an expected body and its length, a foreign site an expected header name and value.
 * Fields the chosen factory leaves unset keep their defaults, null for the body and header strings
 * and 0 for the length, so the form shows in which fields are set.
 */
package com.bratenor.conf.wrap;

public class WfVerificationSite implements WfVerificationSiteItf
{
	private String mName;
	private String mUrl;
	private byte[] mBody;
	private int mBodyLength;
	private String mHeaderName;
	private String mHeaderValue;

	public static WfVerificationSite CreateHome(String name, String url, byte[] body, int bodyLength)
	{
		WfVerificationSite self = new WfVerificationSite(name, url);
		self.mBody = body;
		// The length is stored apart from the array and is not checked against body.length.
		self.mBodyLength = bodyLength;
		return self;
	}

	public static WfVerificationSite CreateForeign(String name, String url, String headerName, String headerValue)
	{
		WfVerificationSite self = new WfVerificationSite(name, url);
		self.mHeaderName = headerName;
		self.mHeaderValue = headerValue;
		return self;
	}

	@Override
	public String GetName()
	{
		return mName;
	}

	@Override
	public String GetUrl()
	{
		return mUrl;
	}

	@Override
	public byte[] GetExpectedBody()
	{
		// Returns the stored array itself, not a copy.
		return mBody;
	}

	@Override
	public int GetExpectedBodyLength()
	{
		return mBodyLength;
	}

	@Override
	public String GetExpectedHeaderName()
	{
		return mHeaderName;
	}

	@Override
	public String GetExpectedHeaderValue()
	{
		return mHeaderValue;
	}

	//***************************************************************************************************
	private WfVerificationSite(String name, String url)
	{
		mName = name;
		mUrl = url;
	}
}
