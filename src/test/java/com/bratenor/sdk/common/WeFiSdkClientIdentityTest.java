/*
 * Checks that a client identity and a result code, written back to back into one Parcel, are read
 * back in that order by their CREATORs with unique id and flags intact.
 */
package com.bratenor.sdk.common;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeFiSdkClientIdentityTest {

    @Test
    public void identityAndResultCrossAParcelAsTheClientReadsThem() {
        WeFiSdkClientIdentity id = new WeFiSdkClientIdentity(WeFiCallbackBitFlags.onInitReplyBasic.getValue() | WeFiCallbackBitFlags.onWiFiStateChanged.getValue());
        id.setUniqueId(42L);
        Parcel p = Parcel.obtain();
        id.writeToParcel(p, 0);
        WeFiResults.KEY_EXPIRED.writeToParcel(p, 0);
        // Reading starts from the current position, so it is reset to the start of the written
        // data.
        p.setDataPosition(0);
        WeFiSdkClientIdentity back = WeFiSdkClientIdentity.CREATOR.createFromParcel(p);
        assertEquals(Long.valueOf(42L), back.uniqueId());
        assertEquals(id.levelFlags(), back.levelFlags());
        assertEquals(WeFiResults.KEY_EXPIRED, WeFiResults.CREATOR.createFromParcel(p));
        p.recycle();
    }
}
