/*
 * Manages a single ProgressDialog that shows a message and can close itself after a timeout.
 * Showing a popup first dismisses any current dialog and cancels any pending timer. For a positive
 * timeout, a timer task posts the dismissal to the given Handler, so the dialog is closed on that
 * handler's thread and not on the timer thread. On timeout the stored callback runs after the
 * dismissal and a warning is logged, while dismissPopup and changePopup cancel the pending timer
 * so the timeout no longer fires.
 */
package com.bratenor.wefi1;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.bratenor.cross.factories.time.WeFiUtilTimer;

import java.util.TimerTask;

import logic.LoggerWrapper;

import sdk.Client2Engine;

import util.LogSection;

public class WaitProgressDlg {
	
	private ProgressDialog m_popupDlg;
	private final Context m_ctx;
	/**
	 * Non-null only while a timeout is pending.
	 */
	private WeFiUtilTimer m_timerKillProg;
	/**
	 * Set only by the public showPopup overload, and kept until that overload is called again; the
	 * other overloads leave it unchanged.
	 */
	protected OnWaitDialogTimoutReached m_onTimoutReached;
    private final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
    /**
     * Any value of zero or less means no timer is scheduled.
     */
    private static final int NO_TIMEOUT = -1;
	private final Handler m_handler;

	public WaitProgressDlg(Context context, Handler handler) {
        m_ctx = context;
        m_handler = handler;
	}

	/**
	 * Returns true only if a dialog was actually open.
	 */
	protected boolean dismissPopup() {
		boolean dismissDone = false;
		
		if(m_timerKillProg != null)
		{
			m_timerKillProg.cancel();
			m_timerKillProg = null;
		}
		
		if(m_popupDlg != null)
		{
			dismissDone = true;
			m_popupDlg.dismiss();
			m_popupDlg = null;
		}
		
		return dismissDone;
	}
	
	/**
	 * Cancels the timer, so a popup whose text is changed no longer times out; if no popup is
	 * open, a new one is shown with no timeout.
	 */
	protected void changePopup(int strId)
	{
		if(m_timerKillProg != null)
		{
			m_timerKillProg.cancel();
			m_timerKillProg = null;
		}

		if (m_popupDlg != null)
		{
			m_popupDlg.setMessage(m_ctx.getText(strId));
		}
		else
		{
			showPopup(strId);
		}			
		
	}
	
	protected void showPopup(int strID, int milisecond) {
		showPopup(strID, milisecond, false);
	}

	protected void showPopup(int strID) {
		showPopup(strID, NO_TIMEOUT, false);		
	}

	/**
	 * The dism flag selects a cancellable dialog with an empty cancel listener, while the plain
	 * form is not cancellable; both shown callers pass false.
	 */
	private void showPopup(int strID,int miliSecond,boolean dism) {
		try
		{

			dismissPopup();
			
			// For example, 5000 dismisses the dialog after 5 seconds, while NO_TIMEOUT or 0
			// schedules nothing.
			if(miliSecond > 0)
			{
				m_timerKillProg = WeFiUtilTimer.create("WaitProgressDlg");
				m_timerKillProg.schedule(new KillProgressTask(), miliSecond);
			}
			
			if(dism)
			{
				m_popupDlg = ProgressDialog.show(m_ctx, "", m_ctx.getText(strID), true, true, new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface arg0) {
						
					}
					
				});
			}
			else
			{
				m_popupDlg = ProgressDialog.show(m_ctx, "", m_ctx.getText(strID));

			}
		}
		catch (Exception e) {
            Client2Engine.crashReport(e);
		}
	}
	
	private class KillProgressTask extends TimerTask
	{

		@Override
		public void run() {
			// Runs on the timer's thread, so the dismissal is handed to the Handler instead of
			// touching the dialog here.
			m_handler.post(m_dismissPopup);
			
		}
		
	}
	
	//! The Runnable to allow dismissing the dialog from WeFi thread
    private final Runnable m_dismissPopup = new Runnable() {
        @Override
        public void run() {
        	dismissPopup();
        	
        	if (null != m_onTimoutReached){
        		m_onTimoutReached.onTimoutReached();
        	}
        	LOG.w("WaitProgressDlg was closed due to timer hitting it's limit. Why didn't we get a dismiss signal on time?");
        }
    };

    /**
     * Create a wait-progress-dialog that will time out - and when it does time out, this method will be called.
     */
	public void showPopup(int siPopupString, int iMilisecond,
			OnWaitDialogTimoutReached onTimoutReached) {
		// The callback is stored before the popup is shown, so the timer can find it when it
		// fires.
		m_onTimoutReached = onTimoutReached;
		showPopup(siPopupString, iMilisecond);
	}

	/**
	 * A callback that will be called when the WaitProgressDlg times out
	 *
	 */
	public static abstract class OnWaitDialogTimoutReached {
		public abstract void onTimoutReached();
	}
}
