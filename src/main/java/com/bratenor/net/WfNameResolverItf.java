package com.bratenor.net;

import com.bratenor.lang.WfUnknownItf;

/**
 * Obtained from WfNetFactoryItf.AllocateNameResolver.
 */
public interface WfNameResolverItf extends WfUnknownItf {

}
