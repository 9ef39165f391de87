/*
 * Whether a file is stored as is, or AES encrypted in CBC mode with PKCS5 padding.
 */
package com.bratenor.file;

/**
 * How a file's content is encrypted
 */
public enum TEncType
{
	PLAIN,
	AES_CBC_PKCS5
}
