/*
 * Lists the failure kinds CnrEvent accepts, each mapped there to a TRecType failure record.
 */
package com.bratenor.behave.notif;

public enum TCnrEventType
{
  CET_ASSOCIATION_FAILURE,
  CET_OBTAINING_IP_FAILURE,
  CET_INTERNET_VERIFICATION_FAILURE
}
