/*
 * Selects whether cache loading runs synchronously or asynchronously.
 */
package com.bratenor.cache;

//This item is PUBLIC
public enum TCacheLoadMode {
    CLM_SYNCHRONIC, 
    CLM_ASYNCHRONIC,
}
