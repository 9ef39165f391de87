/*
 * Entry point to the typed config views. Each getter hands back one wrapper, such as the runtime
 * and global branch views, and any of them may throw WfException while building it.
 */
package com.bratenor.conf.wrap;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * Typed views over the /wefi branches of the config.
 */
public interface WfConfigWrapperItf extends WfUnknownItf
{
	WfInstallParamsItf GetInstallParams() throws WfException;

	WfPreferencesItf GetPreferencesConfig() throws WfException;

	WfGlobalConfigItf GetGlobalConfig() throws WfException;

	WfRuntimeConfigItf GetRuntimeConfig() throws WfException;

	WfConfidentialConfigItf GetConfidentialConfig() throws WfException;

	WfPremiumResolverItf GetPremiumResolver() throws WfException;
}
