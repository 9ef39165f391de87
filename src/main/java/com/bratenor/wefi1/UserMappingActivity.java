package com.bratenor.wefi1;

import analytics.AnalyticsManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bratenor.sdk.common.WeFiApCategories;

import logic.LoggerWrapper;

import util.LogSection;

/**
 * Web page for adding or editing an AP mapping; Back asks for confirmation before leaving.
 */
public class UserMappingActivity extends WebViewActivity {
	
	private final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);

	/**
	 * The business rules generator's ID for editing a mapped AP.
	 */
	private static final int MAPPING_EDIT_PAGE_ID = 97;
	
	/**
	 * The business rules generator's ID for adding a new mapping.
	 */
	private static final int MAPPING_NEW_PAGE_ID = 90;

	/**
	 * The AP category of the AP that the user chose to edit/add.
	 * The possible values are in WeFi public API in WeFiApCategories
	 */
	private int m_apCategoryCode;

	/**
	 * ID of the business rule-generated page.
	 */
	private int m_pageID;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent callingIntent = getIntent();
		
		// Defaults to the OTHER category when the extra is absent.
		m_apCategoryCode = callingIntent.getIntExtra("mappingCategory", WeFiApCategories.OTHER.getValue());
		
		// 2 = new mapping, 3 = edit mapping
		int mappingAction = callingIntent.getIntExtra("mappingAction", 2);
		// Any mappingAction other than 2 or 3 leaves m_pageID at 0.
		switch (mappingAction)
		{
			case 3:
				m_pageID = MAPPING_EDIT_PAGE_ID;
				break;
			case 2:
				m_pageID = MAPPING_NEW_PAGE_ID;
				break;
		}
	}

	@Override
	protected String prepareUrl() {
		String url = prepareGeneralUrl(m_pageID);
		// For example, category 5 appends "&ctg=5" to the general URL.
		url += "&ctg=" + m_apCategoryCode;
		
		return url;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		
		// Back is always consumed; the activity finishes only if the user picks leave.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			LOG.v("User pressed \"Back\" during mapping, before process was completed.");
			new AlertDialog.Builder(this).setTitle(R.string.alert).setMessage(R.string.leaving_during_mapping_alert_message).setPositiveButton(R.string.stay, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				    // Stay
				}
			}).setNegativeButton(R.string.leave, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog_, int whichButton_) {
					// Leave
					UserMappingActivity.this.finish();
				}
			}).show();
			returnValue = true;
		}
		else
		{
			returnValue = super.onKeyDown(keyCode, event);
		}
				
		return returnValue;

	}

	@Override
	protected void onStop() {
		// Also fires after leave is chosen in the Back dialog, since the flow is not finished
		// then.
		if (!m_webFlowFinished)
		{
			Toast.makeText(this, R.string.leaving_mapping_during_flow, Toast.LENGTH_LONG).show();
			LOG.v("User exited during mapping, before process was completed");
		}
		super.onStop();
	}

	

	@Override
	protected void onWebPageLoaded() {
		super.onWebPageLoaded();
		
		AnalyticsManager.getInstance().trackMappingEvent("Mapping_Web_Page_loaded");
	}
	
	
}
