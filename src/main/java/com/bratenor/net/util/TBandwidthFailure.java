/*
 * Reasons a bandwidth measurement can fail, as reported to the finder's observer.
 */
package com.bratenor.net.util;

public enum TBandwidthFailure  {
 
    BWF_CANNOT_RESOLVE_HOST,
    BWF_BAD_URL,
    BWF_NOT_ENOUGH_DATA,
    BWF_CONNECTION_REFUSED,
    BWF_CONNECTION_CLOSED_BY_PEER,
    BWF_TIMEOUT,
    BWF_URL_UNAVAILABLE,
    BWF_INTERNAL_ERROR
}
