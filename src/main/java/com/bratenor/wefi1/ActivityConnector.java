/*
 * Base for screens that open UserMappingActivity: subclasses supply how to start an activity and
 * how to redraw, and the two public methods build the intent for a new mapping or an edited one.
 */
package com.bratenor.wefi1;

import android.content.Intent;

import com.bratenor.sdk.common.WeFiApCategories;

abstract class ActivityConnector
{
    abstract public void redraw();
    abstract protected void startActivity(Intent serviceIntent);
    
    //-----------------------------------------------------------
    public void startActivityNewMapping(final WeFiApCategories category)
    {
	final Intent serviceIntent = new Intent(WeFi.App(), UserMappingActivity.class);
	// A new mapping passes action 2 plus the category's numeric value; an edit passes action 3
	// with no category.
	serviceIntent.putExtra("mappingAction", 2);
	serviceIntent.putExtra("mappingCategory", category.getValue());
	startActivity(serviceIntent);
    }
    
    //-----------------------------------------------------------
    public void startActivityEditMapping()
    {
	final Intent serviceIntent = new Intent(WeFi.App(), UserMappingActivity.class);
	serviceIntent.putExtra("mappingAction", 3);
	startActivity(serviceIntent);
    }
}
