/*
 * The callback carries no details, so an observer learns only that something changed and has to
 * query the new values itself.
 */
package com.bratenor.core.impl;

import com.bratenor.lang.WfUnknownItf;

/**
 * Told by AccessPointSorter when a preference that the sorting depends on has changed.
 */
interface AccessPointSorterObserverItf extends WfUnknownItf
{
	public void AccessPointSorter_OnParamsChanged();
}
