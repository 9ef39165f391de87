/*
 * Orders quality cache records by their BSSID alone, reading the six octets as unsigned numbers
 * from first to last, so records that differ only in bandwidth or scores compare as equal.
 */
package com.bratenor.cache;

import java.util.Comparator;

public class WfQualityCacheRecordComparator implements Comparator<WfQualityCacheRecord>
{
    /**
     * Instances can only be obtained here because the constructor is private.
     */
    public static WfQualityCacheRecordComparator Create()
    {
        return new WfQualityCacheRecordComparator();
    }

    private WfQualityCacheRecordComparator()
    {

    }

    @Override
    public int compare(WfQualityCacheRecord lhs, WfQualityCacheRecord rhs)
    {
        final byte[]
            bssid1 = lhs.GetBssid(),
            bssid2 = rhs.GetBssid();

        // Compare the BSSID octets as unsigned values
        for (int i = 0 ; i < 6 ; ++i)
        {
            // Masking with 0xFF undoes sign extension: octet 0x80 becomes 128 rather than -128, so
            // it sorts after 0x7F.
            final int
                bssid1Oct = 0x00FF & bssid1[i],
                bssid2Oct = 0x00FF & bssid2[i];

            if (bssid1Oct < bssid2Oct)  return -1;
            if (bssid1Oct > bssid2Oct)  return 1;
        }

        return 0;
    }
}
