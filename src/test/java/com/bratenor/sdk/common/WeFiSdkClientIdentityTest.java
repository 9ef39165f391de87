package com.bratenor.sdk.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until WeFi compiles
public class WeFiSdkClientIdentityTest {

    @Test
    public void identityAndResultCrossAParcelAsTheClientReadsThem() {
        WeFiSdkClientIdentity id = new WeFiSdkClientIdentity(WeFiCallbackBitFlags.onInitReplyBasic.getValue() | WeFiCallbackBitFlags.onWiFiStateChanged.getValue());
        id.setUniqueId(42L);
        Parcel p = Parcel.obtain();
        id.writeToParcel(p, 0);
        WeFiResults.KEY_EXPIRED.writeToParcel(p, 0);
        p.setDataPosition(0);
        WeFiSdkClientIdentity back = WeFiSdkClientIdentity.CREATOR.createFromParcel(p);
        assertEquals(Long.valueOf(42L), back.uniqueId());
        assertEquals(id.levelFlags(), back.levelFlags());
        assertEquals(WeFiResults.KEY_EXPIRED, WeFiResults.CREATOR.createFromParcel(p));
        p.recycle();
    }
}
