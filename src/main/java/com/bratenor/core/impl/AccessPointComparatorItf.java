package com.bratenor.core.impl;

import java.util.Comparator;

/**
 * Orders access points for connection.
 */
interface AccessPointComparatorItf extends Comparator<AccessPoint>
{
}
