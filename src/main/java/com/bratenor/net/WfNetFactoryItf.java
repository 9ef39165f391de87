package com.bratenor.net;

import com.bratenor.lang.WfUnknownItf;

/**
 * Obtained from WfNetGlobals.GetFactory(), which throws while no factory has been set.
 */
public interface WfNetFactoryItf extends WfUnknownItf {

       /**
        * Allocates HTTP "client" or "agent", which performs the HTTP operation.
        */
       WfHttpClientItf AllocateHttpClient();

       WfNameResolverItf AllocateNameResolver();

}
