package com.bratenor.wefi1;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The layouts hold the views their classes look up, with the types they cast to, and the
 * preference screens hold every key their activities find. landpage (custom views) is left out
 * until the app classes compile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    private static void assertViews(int layout, Object... idAndType) {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
        for (int i = 0; i < idAndType.length; i += 2) {
            View v = root.findViewById((Integer) idAndType[i]);
            assertTrue("layout " + Integer.toHexString(layout) + " id " + Integer.toHexString((Integer) idAndType[i]),
                    ((Class<?>) idAndType[i + 1]).isInstance(v));
        }
    }

    @Test
    public void layoutsInflateWithTheViewsTheirClassesLookUp() {
        assertViews(R.layout.legenddlg, R.id.TextViewVer, TextView.class, R.id.TextViewGray, TextView.class,
                R.id.TextViewCap, TextView.class, R.id.TextViewLock, TextView.class, R.id.ButtonOK, Button.class);
        assertViews(R.layout.spotslist, R.id.ListViewSpots, ListView.class, R.id.ButtonAutoCon, ToggleButton.class,
                R.id.ButtonWifi, ToggleButton.class);
        assertViews(R.layout.findwifi, R.id.findWifiWaitingImage, ImageView.class, R.id.webkit, WebView.class);
        assertViews(R.layout.mapping_edit, R.id.userMappingPlaceAndCategory, TextView.class,
                R.id.userMappingAddressStreet, TextView.class, R.id.userMappingAddressRest, TextView.class,
                R.id.mappingEditButton, Button.class);
        assertViews(R.layout.mapping_new, R.id.ButtonUserMappingRestaurant, ImageButton.class,
                R.id.ButtonUserMappingHotel, ImageButton.class, R.id.ButtonUserMappingPrivate, ImageButton.class,
                R.id.ButtonUserMappingOther, ImageButton.class, R.id.LinkUserMappingDismiss, TextView.class);
        assertViews(R.layout.ap_pref_dialog, R.id.password_fields, View.class, R.id.ap_pref_password, EditText.class,
                R.id.ap_pref_show_password, CheckBox.class, R.id.ap_pref_favorite, CheckBox.class,
                R.id.ap_pref_blocked, CheckBox.class);
        assertViews(R.layout.turnwifionalaert, R.id.RadioButtonAlways, RadioButton.class,
                R.id.RadioButtonYes, RadioButton.class, R.id.RadioButtonNever, RadioButton.class,
                R.id.ButtonOK, Button.class, R.id.ButtonCancel, Button.class);
    }

    /** PreferenceActivity is abstract; this holds a screen while PrefsView/HiddenSettings don't compile. */
    public static class Screen extends PreferenceActivity {
    }

    @SuppressWarnings("deprecation")
    private static void assertKeys(int xml, int... keys) {
        PreferenceActivity a = Robolectric.buildActivity(Screen.class).create().get();
        a.addPreferencesFromResource(xml);
        for (int key : keys)
            assertNotNull(a.getString(key), a.findPreference(a.getString(key)));
    }

    @Test
    public void preferenceScreensHoldTheKeysTheirActivitiesFind() {
        assertKeys(R.xml.preferences, R.string.con_notif_checkbox, R.string.standby, R.string.signout_fb_key);
        assertKeys(R.xml.hiddensettings, R.string.wefi_ver, R.string.server_data, R.string.files_list,
                R.string.send_log, R.string.log_level, R.string.prefCrossLogLevelKey, R.string.erase_and_restart,
                R.string.con_server_url, R.string.con_server_port, R.string.social_server_url,
                R.string.google_analytics_ua);
    }
}
