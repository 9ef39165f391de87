/*
 * Kinds of cache: the local one and four community varieties.
 */
package com.bratenor.cache;

public enum TCacheType {
    CTP_LOCAL,
    CTP_COMMUNITY_VERIFIED,
    CTP_COMMUNITY_CAPTIVE,
    CTP_COMMUNITY_PUBLIC,
    CTP_COMMUNITY_QUALITY
}
