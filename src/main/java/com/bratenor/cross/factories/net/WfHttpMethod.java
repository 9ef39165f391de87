/*
 * Request method of an HTTP call: GET, or POST with a body.
 */
package com.bratenor.cross.factories.net;

public enum WfHttpMethod
{
	HTTP_GET,
	HTTP_POST
}
