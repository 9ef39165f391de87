/*
 * Passed to WfCipherItf.Init to choose between encrypting and decrypting.
 */
package com.bratenor.enc;

/**
 * Direction a cipher is initialized for
 */
public enum TCipherMode
{
	CRM_ENCRYPT,
	CRM_DECRYPT
}
