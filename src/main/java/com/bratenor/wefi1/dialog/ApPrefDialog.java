/*
 * Shows one access point's settings as a dialog: a password field for encrypted networks without a
 * saved profile, mutually exclusive favorite and blocked checkboxes, and Cancel, Forget and
 * Connect-or-Apply buttons. The checkboxes are turned into a TUserPreference and sent to the
 * engine on the positive button and on Back. validate() and the checkbox listeners keep the
 * positive button's enabled state and its label, Connect or Apply, in line with the password, the
 * boxes and whether this AP is the active one. Views are built in onCreate before the AlertDialog
 * lays itself out, and onStart, which runs after the buttons exist, sets their first state.
 */
package com.bratenor.wefi1.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.bratenor.core.type.TUserPreference;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiUserPreference;
import com.bratenor.types.Bssid;
import com.bratenor.wefi1.R;

import logic.LoggerWrapper;

import sdk.Client2Engine;

import util.LogSection;

public class ApPrefDialog extends AlertDialog
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
	private static final int BUTTON_ACTION_APPLY = 0;
	private static final int BUTTON_ACTION_CONNECT = 1;

	private WeFiAPInfo m_apInfo;
	private String m_activeBssid;
	private View m_view;
	private EditText m_password;
	private CheckBox m_favoriteCheckbox;
	private CheckBox m_blockedCheckbox;
	/**
	 * Connect joins the network after saving preferences; Apply only saves them. Blocked networks
	 * start with Apply.
	 */
	private int m_positiveButtonAction = BUTTON_ACTION_CONNECT;

	/**
	 * @see android.app.AlertDialog#AlertDialog(android.content.Context)
	 */
	public ApPrefDialog(Context context, final WeFiAPInfo apInfo, String activeBssid)
	{
		super(context);

		// A null apInfo is rejected here because every later step reads it.
		if (context == null || apInfo == null)
			throw new NullPointerException();
		m_apInfo = apInfo;
		m_activeBssid = activeBssid;
	}

    private final OnClickListener m_listener = new OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
        	try
        	{
	            switch (which)
	            {
	            // Forget is only installed when the AP has a profile; Cancel has no case and just
	            // dismisses.
	            case BUTTON_NEUTRAL:
	            	Client2Engine.forgetAP(m_apInfo);
	                break;
	            case BUTTON_POSITIVE:
	            	savePreferences();
	            	if (m_positiveButtonAction == BUTTON_ACTION_CONNECT)
            		{
	            		String password = null;

	                	// m_password exists only when the field was shown, that is for an
	                	// encrypted AP without a profile; in every other case the connect call
	                	// passes a null password.
	                	if (!m_apInfo.isUnencrypted() && m_password != null)
	                	{
	                		password = m_password.getText().toString();
	                	}
	                	Client2Engine.manualConnect(m_apInfo, password);
            		}
	                break;
	            }
        	}
        	catch (Exception e)
        	{
				Client2Engine.crashReport(e);
			}
        }
    };

	private void savePreferences()
	{
		final byte[] bssid = m_apInfo.getBSSID();
		final Bssid id = new Bssid(bssid, bssid.length);

   		TUserPreference pref;

   		// Favorite is tested first, so if both boxes were checked the AP would be saved as a
   		// homespot; the listeners normally prevent that by disabling the other box.
   		if (m_favoriteCheckbox.isChecked())
   		{
   			pref = TUserPreference.UPRF_HOMESPOT;
   		}
   		else if (m_blockedCheckbox.isChecked())
   		{
   			pref = TUserPreference.UPRF_BLACKLIST;
   		}
   		else
   		{
   			pref = TUserPreference.UPRF_NONE;
   		}

		WeFiUserPreference currentPref = m_apInfo.getUserPreference();
		// Converts by constant name, so the two enums must share names such as UPRF_HOMESPOT,
		// UPRF_BLACKLIST and UPRF_NONE.
		WeFiUserPreference convertedNewPref = WeFiUserPreference.valueOf(pref.toString());
		if (!convertedNewPref.equals(currentPref)){
			Toast.makeText(getContext(), R.string.ApPrefPreferencesChangedMessage, Toast.LENGTH_SHORT).show();
		}
   		// The update is sent even when nothing changed; only the toast depends on a change.
   		Client2Engine.updateApState(id, pref);
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		// Content and buttons must be set before super.onCreate, because that is where AlertDialog
		// builds its layout from them.
		m_view = getLayoutInflater().inflate(R.layout.ap_pref_dialog, null);
		setView(m_view);
		setInverseBackgroundForced(true);
		setTitle(m_apInfo.getSSID());

		setPasswordFields();

		setPreferenceCheckboxes();

		setButtons();

		setOnKeyListener(new OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				//Save the preferences on KeyEvent.KEYCODE_BACK, without consuming the key
				if (KeyEvent.KEYCODE_BACK == keyCode)
					savePreferences();
    	        return false;
			}
		});

		super.onCreate(savedInstanceState);
	}

	protected void onStart()
	{
		// getButton returns the buttons only once onCreate has installed them, which is why the
		// initial label and enabled state are applied here.
		if (m_blockedCheckbox.isChecked())
		{
			setConnectButtonAction(ApPrefDialog.BUTTON_ACTION_APPLY);
		}
		validate();
	}

	private void setButtons()
	{
		final Context context = getContext();

		setButton(BUTTON_NEGATIVE, context.getString(R.string.APInfoViewCancelBtn), m_listener);
		// Forget is offered only when the engine holds a profile for this AP.
		if (m_apInfo.getHasProfile())
            setButton(BUTTON_NEUTRAL, context.getString(R.string.APInfoViewForgetBtn), m_listener);
		setButton(BUTTON_POSITIVE, context.getString(R.string.APInfoViewConnectBtn), m_listener);
	}

	private void setPreferenceCheckboxes()
	{
		m_favoriteCheckbox = (CheckBox) m_view.findViewById(R.id.ap_pref_favorite);
		m_blockedCheckbox = (CheckBox) m_view.findViewById(R.id.ap_pref_blocked);

		switch (m_apInfo.getUserPreference())
		{
		case UPRF_HOMESPOT:
			m_favoriteCheckbox.setChecked(true);
			break;
		case UPRF_BLACKLIST:
			m_blockedCheckbox.setChecked(true);
			break;
		default:
			break;
		}

		m_favoriteCheckbox.setOnCheckedChangeListener(new PrefCheckboxListener(m_blockedCheckbox, false));
		// Only the blocked box's listener switches the positive action to Apply, except on the
		// active AP, where both do.
		m_blockedCheckbox.setOnCheckedChangeListener(new PrefCheckboxListener(m_favoriteCheckbox, true));
	}

	private void setPasswordFields()
	{
		// show encryption info and password
		if (!m_apInfo.isUnencrypted() && !m_apInfo.getHasProfile())
		{
			m_view.findViewById(R.id.password_fields).setVisibility(View.VISIBLE);
			m_password = (EditText) m_view.findViewById(R.id.ap_pref_password);
			// Revalidates after every edit, so emptying the field disables Connect and the
			// checkboxes again.
			m_password.addTextChangedListener(new TextWatcher()
			{
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}
				public void afterTextChanged(Editable s)
				{
					validate();
				}
			});
			CheckBox showPassword = (CheckBox) m_view.findViewById(R.id.ap_pref_show_password);
			showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Switching the input type keeps the typed text and only changes whether it is
					// masked.
					m_password.setInputType(InputType.TYPE_CLASS_TEXT | ((isChecked) ?
							InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
							InputType.TYPE_TEXT_VARIATION_PASSWORD));
				}
			});
		}
	}

	private void validate()
	{
		final boolean encrypted = !m_apInfo.isUnencrypted();
		// False when the field does not exist, so an AP with a profile or without encryption is
		// never blocked by a missing password.
		final boolean unknownPswd = (m_password != null) && m_password.length() == 0;
		final boolean isActiveAp = m_apInfo.getBSSIDAsString().equalsIgnoreCase(m_activeBssid);

		// Example: an encrypted AP with an empty password field disables the positive button;
		// typing one character enables it unless this is the connected AP.
		if (isActiveAp || (encrypted && unknownPswd))
		{
			getButton(BUTTON_POSITIVE).setEnabled(false);
		}
		else
		{
			getButton(BUTTON_POSITIVE).setEnabled(true);
		}

		// Preferences cannot be changed until a password is typed for an encrypted AP that has no
		// profile.
		if (encrypted && unknownPswd)
			enableCheckboxes(false);
		else
			enableCheckboxes(true);
	}


	private void enableCheckboxes(boolean enable)
	{
		m_favoriteCheckbox.setEnabled(enable);
		m_blockedCheckbox.setEnabled(enable);
	}

	private void setConnectButtonAction(int connectButtonAction)
	{
		m_positiveButtonAction = connectButtonAction;
		final int buttonTextResource;

		if (connectButtonAction == BUTTON_ACTION_APPLY)
		{
			buttonTextResource = R.string.APInfoViewApplyBtn;
		}
		else
		{
			buttonTextResource = R.string.APInfoViewConnectBtn;
		}

		final Button positiveButton = getButton(BUTTON_POSITIVE);
		// Null before onCreate, in which case only the action changes and a warning is logged.
		if (positiveButton != null)
		{
			positiveButton.setText(buttonTextResource, null);
		}
		else
		{
			LOG.w("Cannot find positive button in ApPrefDialog");
		}
	}

	private class PrefCheckboxListener implements CompoundButton.OnCheckedChangeListener
	{
		private CheckBox m_otherCheckbox;
		private boolean m_handleConnectButton;
		/**
		 * Computed once, when the listener is created, from the active BSSID passed to the dialog.
		 */
		boolean isActiveAp = m_apInfo.getBSSIDAsString().equalsIgnoreCase(m_activeBssid);

		private PrefCheckboxListener(CheckBox other, boolean changeConnectButton)
		{
			m_otherCheckbox = other;
			m_handleConnectButton = changeConnectButton;
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Checking one box disables the other, which keeps favorite and blocked mutually
			// exclusive.
			if (isChecked)
				m_otherCheckbox.setEnabled(false);
			else
				m_otherCheckbox.setEnabled(true);

			handleConnectButton(isChecked);
		}

		private void handleConnectButton(boolean isChecked)
		{
			final int action = (isChecked) ? BUTTON_ACTION_APPLY : BUTTON_ACTION_CONNECT;
			// For the active AP the positive button is enabled only while a box is checked, and it
			// then reads Apply, because connecting to the current AP is not offered.
			if (m_handleConnectButton || isActiveAp)
			{
				setConnectButtonAction(action);
				if (isActiveAp)
					getButton(BUTTON_POSITIVE).setEnabled(isChecked);
			}
		}
	}
}
