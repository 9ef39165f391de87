/*
 * A dialog asking whether to turn WiFi on, with three radio choices and OK and Cancel buttons. OK
 * acts on the checked choice: Always turns WiFi on and saves AlwaysTurnOn as the preference, Yes
 * turns it on this time only, and Never saves NeverTurnOn without turning WiFi on. Cancel just
 * closes the dialog.
 */
package com.bratenor.wefi1;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import logic.Engine;

import sdk.Client2Engine;

public class TurnWiFiAlertDlg extends Dialog {

	private Button m_buttonOK;
	private Button m_buttonCancel;
	private RadioButton m_radioButtonYes;
	private RadioButton m_radioButtonAlways;
	private RadioButton m_radioButtonNever;
	
	public TurnWiFiAlertDlg(Context context) {
		super(context);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			setTitle(R.string.TurnWiFiOnQue);
			
			setContentView(R.layout.turnwifionalaert);
			
			setControls();

		}
		catch (Exception e) {
            Client2Engine.crashReport(e);
		}

	}
	
	/**
	 * Must run after setContentView, because the views come from the turnwifionalaert layout and
	 * findViewById returns null until it is set.
	 */
	private void setControls()
	{
		m_radioButtonAlways = (RadioButton) findViewById(R.id.RadioButtonAlways);
		m_radioButtonYes = (RadioButton) findViewById(R.id.RadioButtonYes);
		m_radioButtonNever = (RadioButton) findViewById(R.id.RadioButtonNever);
		
		// Always is preselected, so pressing OK without a change turns WiFi on and stores the
		// preference.
		m_radioButtonAlways.setChecked(true);
		
		m_buttonOK = (Button) findViewById(R.id.ButtonOK);
		
		m_buttonOK.setOnClickListener(new  View.OnClickListener() 
        {
            @Override
			public void onClick(View v) 
            {
            	if (m_radioButtonAlways.isChecked())
            	{
            		Engine.wifiCmds().turnOn();
            		ClientPrefs.getInstance().turnWiFiOnPref(TurnWiFiOnPref.AlwaysTurnOn);
            	}
            	else if (m_radioButtonYes.isChecked())
            	{
            		Engine.wifiCmds().turnOn();
            	}
            	else if (m_radioButtonNever.isChecked())
            	{
            		ClientPrefs.getInstance().turnWiFiOnPref(TurnWiFiOnPref.NeverTurnOn);
            	}
            	dismiss();
            }
        });
		
		m_buttonCancel = (Button) findViewById(R.id.ButtonCancel);
		
		m_buttonCancel.setOnClickListener(new  View.OnClickListener() 
        {
            @Override
			public void onClick(View v) 
            {
            	dismiss();
            }
        });
		
	}
}
