/*
 * Connection filter choices, converted to and from text by WfConfEnumStr.
 */
package com.bratenor.conf;

public enum TConnFilter
{
    SFL_NONE,
    SFL_WESPOT,
    SFL_FAVORITE,
}
