/*
 * Notification with code EWeFiShutdown. The constructor calls DoSet directly, which has the same
 * effect as its own Set.
 */
package com.bratenor.behave.notif;

/**
 * Carries no data of its own, only its code and the local timestamp.
 */
public class WeFiShutdown extends BaseNotif
{
 public void Set(long localTimeMsSince1970)
 {
   super.DoSet(localTimeMsSince1970);
 }

 public WeFiShutdown(long localTimeMsSince1970)
 {
   super(TCode.EWeFiShutdown);

   DoSet(localTimeMsSince1970);
 }
}
