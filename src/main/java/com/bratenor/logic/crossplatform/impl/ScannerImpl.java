/*
 * Routes the core scanner interface to the engine. Scan requests go to the engine's wifi commands,
 * and observer registration goes to the bridge object given at construction. Scan results
 * therefore arrive through that bridge rather than through this class.
 */
package com.bratenor.logic.crossplatform.impl;

import com.bratenor.core.ScannerItf;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.logic.crossplatform.CrossPlatformBridgeImpl;

import logic.Engine;
import logic.LoggerWrapper;

import util.LogSection;

public class ScannerImpl implements ScannerItf {
	private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
	/**
	 * Set once by the constructor. Every SetObserver call depends on it.
	 */
	CrossPlatformBridgeImpl m_cpBridge;
	public ScannerImpl(CrossPlatformBridgeImpl cpBridge) {
		m_cpBridge = cpBridge;
	}

	/** Activate scanning. */
	@Override
	public void Scan() {
		LOG.i("ScannerImpl.Scan activated");
		// Only starts a scan; results come back later through the observer registered on the
		// bridge.
		Engine.wifiCmds().scan();
	}
	
	/** Register callback observer to be notified upon results */
	@Override
	public void SetObserver(ScannerObserverItf observer) {
		m_cpBridge.SetObserver(observer);
	}


	}
