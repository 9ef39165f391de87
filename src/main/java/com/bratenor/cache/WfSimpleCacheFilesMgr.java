/*
 * Cache file manager whose StartLoading blocks until the base class has loaded the files, then
 * reports synchronous mode.
 */
package com.bratenor.cache;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

abstract class WfSimpleCacheFilesMgr extends WfCacheFilesMgr implements WfUnknownItf
{
    @Override
    public TCacheLoadMode
    StartLoading() throws WfException
    {
        // If loading throws, the exception propagates and no load mode is returned.
        super.LoadSynchronously();
        return TCacheLoadMode.CLM_SYNCHRONIC; // Files cache: always loaded synchronously
    }

    //
    //    Component's API
    //

    protected WfSimpleCacheFilesMgr(int maxFiles)
    {
        super(maxFiles);
    }

    @Override
    protected void Construct() throws WfException { super.Construct(); }
}
