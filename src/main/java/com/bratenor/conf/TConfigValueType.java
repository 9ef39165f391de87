/*
 * Three types a config value can hold: 32-bit integer, 64-bit integer, string.
 */
package com.bratenor.conf;

/**
 * Type of a config value. In config files it is written as I, L and S (WfFileConfigSupplier,
 * WfConfigFileParser).
 */
public enum TConfigValueType
{
    CVT_INT32,
    CVT_INT64,
    CVT_STRING,
}
