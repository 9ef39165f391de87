package com.bratenor.cache;

import com.bratenor.lang.WfUnknownItf;

import java.io.IOException;

/**
 * Fixed-size cache record holding a 6-byte BSSID, a bandwidth in 1000 bit/s units and
 * NUM_HISTORIC_SCORES one-byte scores. The serialized form is always GetSerializationSize() bytes.
 */
public class WfQualityCacheRecord implements WfUnknownItf
{
    public static final int
    NUM_TIME_SLICES = 4, // Each day is divided into 4 slices
    NUM_HISTORIC_SCORES = 10,
    NO_VALUE = -1;   // Use in constructor to indicate we don't have the values

    private int
        mBw1000BitsPerSecond; // Bandwidth in units of 1000 bits per second, or -1 when unknown

    private byte
        mBssid[],             // XX XX XX XX XX XX
        mHistoricScores[]     // NUM_HISTORIC_SCORES scores.
                              // Each of the values is between 0-127 or -1, that is, only 7 LSB are needed, and the -1 is indicated by the 8th Msb.
    ;


    //
    // Here comes the factory
    //

    /* The input to the factory:
     *      bw - in bits per second, negative means "no value"
     *      bssid - stored in the first 6 bytes of the array following at offset
     *      historicScores - an array of NUM_HISTORIC_SCORES scores.
     *     A value of -1 means "no value exists"
     *     Any other value must not be negative.
     *
     * progressScoreNormFactor - multiplies each score; the result must fit in 0-127
     */
    public static WfQualityCacheRecord GetInstance(
        float progressScoreNormFactor,
        long
            bw, // bits per second
        byte  bssidBuffer[],
        int   bssidOffset,
        int   historicScores[],
        int   historicScoresLen)
    {
        // Both checks are needed so that the loop below can read exactly NUM_HISTORIC_SCORES
        // entries without going out of bounds.
        if (historicScoresLen != NUM_HISTORIC_SCORES)
            throw new IllegalArgumentException("Number of historic scores different than expected");
        if (historicScoresLen != historicScores.length)
            throw new IllegalArgumentException("historicScoresLen != historicScores.length");

        byte[] normalizedScores = new byte[NUM_HISTORIC_SCORES];
        for (int i=0; i<NUM_HISTORIC_SCORES; ++i)
        {
            final int unnormalizedScore = historicScores[i];
            int normalizedScore = unnormalizedScore;

            if (unnormalizedScore != NO_VALUE)
            {
                if (unnormalizedScore < 0)
                    throw new IllegalArgumentException("Negative score not allowed");

                // The float product is truncated toward zero. For example, score 50 with factor
                // 2.0 gives 100, while 70 gives 140 and is rejected below.
                normalizedScore = (int)(unnormalizedScore * progressScoreNormFactor);
                // The mask also catches negative products, such as one from a negative factor, so
                // only 0-127 passes.
                if ( (normalizedScore & 0xFFFFFF80) != 0) // Check 8th bit (!) It is reserved for "no score" and there cannot be a score that the 8th bit of which is 1
                    throw new IllegalArgumentException("Normalized score has more than 7 bits. The 8th bit is reserved for 'no value' so this value cannot be stored in a single byte and therefore is illegal");
            }

            // NO_VALUE becomes byte 0xFF, which is the only stored score with the high bit set.
            normalizedScores[i] = (byte) normalizedScore;
        }

        return GetInstanceFromNormalizedData(bw, bssidBuffer, bssidOffset, normalizedScores, 0, historicScoresLen);
    }

    // Historic scores are already normalized to 0-127
    public static WfQualityCacheRecord GetInstanceFromNormalizedData(
            long
                bw, // bits per second
            byte  bssidBuffer[],
            int   bssidOffset,
            byte  historicScores[],
            int   historicScoresOffset,
            int   historicScoresLen)
    {
        WfQualityCacheRecord self = new WfQualityCacheRecord();
        self.Construct(bw, bssidBuffer, bssidOffset, historicScores, historicScoresOffset, historicScoresLen);
        return self;
    }

    //
    //  End of factory
    //

    public static int GetSerializationSize()
    {
        // 6 BSSID bytes, 4 bandwidth bytes and 10 score bytes, so 20 in total.
        return 6 + 4 + NUM_HISTORIC_SCORES;
    }

    public static WfQualityCacheRecord Deserialize(byte[] buf, int offset, int size) throws IOException
    {
        if (size < GetSerializationSize()) {  throw new IOException("Cannot deserialize prov record: Not enough bytes"); }

        // Byte.SIZE / Byte.SIZE is 1, so this skips exactly the 6 BSSID bytes.
        offset += Byte.SIZE / Byte.SIZE * 6; // Skip bssid for now
        int
            bw = // Mask each byte so that sign extension doesn't create negative values
                (((int)(buf[offset++] & 0xff)) << 24) | (((int)(buf[offset++] & 0xff)) << 16) |
                (((int)(buf[offset++] & 0xff)) << 8)  |  ((int)(buf[offset++] & 0xff));
        // A stored -1 reads back as -1. Otherwise precision below 1000 is lost on a round trip:
        // 1,234,567 bit/s is stored as 1234 and read back as 1,234,000.
        long bwBitsPerSecond = bw < 0 ? -1L : (long)bw * 1000L;

       // The offset now points just past the bandwidth field, so subtracting 4 and 6 returns to
       // the BSSID. The scores follow directly after the bandwidth.
       WfQualityCacheRecord record =
               GetInstanceFromNormalizedData(
                   bwBitsPerSecond,
                   buf, offset - 4 - Byte.SIZE / Byte.SIZE * 6,
                   buf, offset,
                   NUM_HISTORIC_SCORES);

        return record;
    }

    public void Serialize(byte[] buf, int offset, int maxSize) throws IOException
    {
        if (maxSize < GetSerializationSize())
        	throw new IOException("Cannot serialize prov record: too little space");

        for (int i = 0; i < 6; ++i) buf[offset++] = mBssid[i];
        // Big-endian order, matching Deserialize. The -1 "unknown" value is written as FF FF FF
        // FF.
        buf[offset++] = (byte) ((mBw1000BitsPerSecond & 0xFF000000)  >>> 24);
        buf[offset++] = (byte) ((mBw1000BitsPerSecond & 0x00FF0000)  >>> 16);
        buf[offset++] = (byte) ((mBw1000BitsPerSecond & 0x0000FF00)  >>>  8);
        buf[offset++] = (byte)   (mBw1000BitsPerSecond & 0x000000FF)         ;
        for (int i = 0; i < NUM_HISTORIC_SCORES; ++i) buf[offset++] = mHistoricScores[i];
    }

    // Getters

    public final byte[] GetBssid() { return mBssid; }


    // user

    public long GetBandwidthBitsPerSecond() { return mBw1000BitsPerSecond <0 ? -1 : (long)mBw1000BitsPerSecond * 1000L; }

    /**
     * Both getters return the record's own arrays, so a caller writing into them changes the
     * record.
     */
    public final byte[] GetHistoricScores() { return mHistoricScores; }


    // c'tor and helpers

    private WfQualityCacheRecord() {}

    private void Construct(
            long  bw, // bits per second
            byte  bssidBuffer[],
            int   bssidOffset,
            byte  historicScores[],
            int   historicScoresOffset,
            int   historicScoresLen)
    {
        SetBandwidthBitsPerSecond(bw);

        if (historicScoresLen != NUM_HISTORIC_SCORES)
            throw new IllegalArgumentException("historicScoresLen must be " + NUM_HISTORIC_SCORES + ", but it is " + historicScoresLen);
        if (historicScores.length - historicScoresOffset < historicScoresLen)
            throw new IllegalArgumentException("historicScores contains less then historicScoresLen bytes after the offset");
        if (bssidBuffer.length - bssidOffset < 6)
            throw new IllegalArgumentException("bssidBuffer contains less than " + 6 + " bytes after the offset");

        // Copies into new arrays so the record does not hold onto the caller's buffer, such as the
        // buffer passed in by Deserialize.
        mBssid = new byte[6]; for (int i=0; i<6; ++i) mBssid[i] = bssidBuffer[bssidOffset+i];
        mHistoricScores = new byte[NUM_HISTORIC_SCORES]; for (int i=0; i<historicScoresLen; ++i) mHistoricScores[i] = historicScores[historicScoresOffset+i];
    }

    private void SetBandwidthBitsPerSecond(long bw)
    {
        // Every negative input is stored as the single value -1.
        if (bw < 0)
        {
            mBw1000BitsPerSecond = -1;
            return;
        }
        // Store in units of 1000 bits per second, capped at 0x07FFFFFF
        bw = bw / 1000L;
        // The cap of 0x07FFFFFF (134,217,727 units) keeps the stored int positive, so it never
        // reads back as "unknown". Example: 1,500 bit/s is stored as 1.
        mBw1000BitsPerSecond = (int)(bw > 0x07FFFFFF ? 0x07FFFFFF : bw);
    }
}
