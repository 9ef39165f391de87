package com.bratenor.conf;

/**
 * Converted to and from config text by WfConfEnumStr; any unknown text maps to CHN_DENY.
 */
public enum TSpotHandling
{
    CHN_CONNECT,    // connect
    CHN_DENY,       // deny
    CHN_ASK,        // ask
}
