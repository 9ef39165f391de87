/*
 * Runs a conversation with the server, started either with an explicit session id or with the
 * default user, and passes an opaque context along. Starting may throw WfException, and Cancel
 * stops the conversation.
 */
package com.bratenor.srvr;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/*--------------------------------------------------------------------------*/
/*--- Talks with the WeFi server                                         ---*/
/*--------------------------------------------------------------------------*/

public interface ServerTalkerItf extends WfUnknownItf
{
	void					StartTalking			(long SessionId, Object Context) throws WfException;
	void					StartTalkingUsingDefaultUser (Object Context) throws WfException;
	void					Cancel ();
}
