/*
 * Legend dialog that, when created, inflates its layout, binds four count labels and an OK button,
 * then asks Client2Engine for the totals of verified-internet, open, login-required and locked
 * spots. Each count is written with a label picked by whether it equals one. Any exception during
 * setup goes to Client2Engine.crashReport instead of propagating, so the dialog keeps whatever
 * text was already set.
 */
package com.bratenor.wefi1;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import sdk.Client2Engine;

public class LegendDlg extends Dialog {

	private TextView m_textViewVerNum;
	private TextView m_textViewOpenNum;
	private TextView m_textViewCapNum;
	private TextView m_textViewLockNum;

	private Button m_buttonOK;

	// Constructor
	public LegendDlg(Context context) {
		super(context);
	}

	/** Called when the dialog is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setTitle(R.string.Legend);
			// The layout must be set before setControls, because findViewById only finds views of
			// the inflated content.
			this.setContentView(R.layout.legenddlg);
			// Hook up the controls
			setControls();

			// Get data numbers
			int num = Client2Engine.totalAPWithInet();
			// Only a count of exactly 1 takes the first label; 0 and every larger count take the
			// second.
			if(num==1){
				m_textViewVerNum.setText(num
						+ " - Spot with Verified Internet");
			}
			else{
				m_textViewVerNum.setText(num
						+ " - 已联网验证点");
			}
			num = Client2Engine.totalOpenAP();
			if(num==1){
				m_textViewOpenNum.setText(num
						+ " - 开放的热点");
			}
			else{
				m_textViewOpenNum.setText(num
						+ " - 打开热点");
			}
			num = Client2Engine.totalCpAp();
			if(num==1){
				m_textViewCapNum.setText(num
						+ " - Spot requires login");
			}
			else{
				m_textViewCapNum.setText(num
						+ " - 热点需要登入");
			}
			num = Client2Engine.totalLockedAP();
			if(num==1){
				m_textViewLockNum.setText(num
						+ " - Locked spot");
			}
			else{
				m_textViewLockNum.setText(num
						+ " - 已上锁热点");
			}
		} catch (Exception e) {
			Client2Engine.crashReport(e);
		}
	}

	private void setControls() {

		m_textViewVerNum = (TextView) findViewById(R.id.TextViewVer);
		// The open-spot count is shown in the view whose id is TextViewGray.
		m_textViewOpenNum = (TextView) findViewById(R.id.TextViewGray);
		m_textViewCapNum = (TextView) findViewById(R.id.TextViewCap);
		m_textViewLockNum = (TextView) findViewById(R.id.TextViewLock);

		m_buttonOK = (Button) findViewById(R.id.ButtonOK);
		// The OK button closes the dialog and does nothing else.
		m_buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}

			
		});
	}

}
