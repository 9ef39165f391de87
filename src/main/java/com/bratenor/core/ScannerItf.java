/*
 * Starts scans and passes the results to one registered observer.
 */
package com.bratenor.core;

/**
 * Set the observer before calling Scan.
 */
public interface ScannerItf {
	void Scan();
	void SetObserver(ScannerObserverItf observer);
}
